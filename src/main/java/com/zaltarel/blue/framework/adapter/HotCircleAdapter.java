/*
 * Shows a list of circles with logo, name and slogan. The circle whose id was given at
 * construction is marked with a check icon. Row taps go to the inherited item click listener with
 * the row's layout position, and acting on the chosen circle is left to that listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarel.bean.Circle;
import com.zaltarel.blue.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HotCircleAdapter extends RecyclerAdapter<Circle, HotCircleAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Nothing in this class changes it after construction.
     */
    private int mCheckId;

    public HotCircleAdapter(Context context, int check_id) {
        mContext = context;
        mCheckId = check_id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_hot_circle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HotCircleAdapter.ViewHolder holder, int position) {

        Circle bean = getItem(position);
        holder.mIVIcon.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));
        holder.mTVTitle.setText(bean.getName());
        holder.mTVDes.setText(bean.getSlogan());
        // A row shows the check only when its circle_id equals mCheckId. Otherwise the icon is
        // explicitly hidden, so a recycled row does not keep a stale mark.
        if (bean.getCircle_id() == mCheckId) {
            holder.mIVCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mIVCheck.setVisibility(View.GONE);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVIcon;
        TextView mTVTitle, mTVDes;
        ImageView mIVCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            // getLayoutPosition is read when the tap happens, so the reported position follows the
            // row's current place in the layout rather than its place at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            mIVIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVDes = (TextView) itemView.findViewById(R.id.tv_des);
            mIVCheck = (ImageView) itemView.findViewById(R.id.iv_check);

        }
    }
}
