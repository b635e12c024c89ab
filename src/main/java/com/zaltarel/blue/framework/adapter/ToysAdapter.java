/*
 * Shows toys in rows from item_view_toys, each with an image, a title and a formatted price. When
 * rank mode is on, the first three positions are marked with their rank number. Row taps go to the
 * base item click listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.bean.Toys;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class ToysAdapter extends RecyclerAdapter<Toys, ToysAdapter.ViewHolder> {

    /**
     * Changed through setRank and read at bind time. setRank does not notify the adapter, so rows
     * already bound keep their old badge state until they are bound again.
     */
    private boolean mIs_Rank;
    public void setRank(boolean is_rank) {
        this.mIs_Rank = is_rank;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_toys, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Toys bean = getItem(position);
        if (bean != null) {
            holder.mIVPic.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));

            holder.mTVTitle.setText(bean.getTitle());
            // The currency sign is put in front of the text that Util.formatPrice returns.
            holder.mTVPrice.setText("￥" + Util.formatPrice(bean.getPrice()));
            // Positions 0, 1 and 2 show badges 1, 2 and 3. Each other row hides the badge, which
            // also clears a badge left on a recycled holder.
            if (mIs_Rank && position < 3) {
                holder.mTVRank.setVisibility(View.VISIBLE);
                holder.mTVRank.setText(String.valueOf(position + 1));
            } else {
                holder.mTVRank.setVisibility(View.GONE);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mIVPic;
        TextView mTVTitle, mTVPrice, mTVRank;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            mIVPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTVRank = (TextView) itemView.findViewById(R.id.tv_rank);
        }
    }
}
