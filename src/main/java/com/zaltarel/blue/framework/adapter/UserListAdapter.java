/*
 * Shows users in rows from item_view_user. Each row has the nickname from Util.convertNick with a
 * gender icon on its right, the avatar, and the signature or a fallback string. Row taps go to the
 * base item click listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.bean.User;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserListAdapter extends RecyclerAdapter<User, UserListAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User bean = getItem(position);
        if (bean != null) {
            holder.mTVNick.setText(Util.convertNick(bean.getNickname()));
            // Gender 1 maps to the man icon, 0 to the women icon and 2 to the unknown icon. Any
            // other value sets no drawable, so a recycled holder keeps the icon of the user it
            // showed before.
            if (bean.getGender() == 1) {
                // The arguments are left, top, right and bottom resource ids, with 0 meaning none,
                // so only the right slot gets an icon.
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_man, 0);
            } else if (bean.getGender() == 0) {
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_women, 0);
            } else if (bean.getGender() == 2) {
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_unknown, 0);
            }
            holder.mIVHeader.setImageURI(Uri.parse(bean.getAvatar().getThumbnail_url()));

            // TextUtils.isEmpty is true for both null and an empty string, so either one falls
            // back to the no_signature resource.
            if (!TextUtils.isEmpty(bean.getSignature())) {
                holder.mTVDes.setText(bean.getSignature());
            } else {
                // Passing the resource id makes the TextView load the string itself.
                holder.mTVDes.setText(R.string.no_signature);
            }

            holder.mTVBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVHeader;
        TextView mTVNick, mTVDes, mTVBtn;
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
            mIVHeader = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            mTVNick = (TextView) itemView.findViewById(R.id.tv_nick);
            mTVDes = (TextView) itemView.findViewById(R.id.tv_des);
            mTVBtn = (TextView) itemView.findViewById(R.id.tv_btn);
        }
    }


}
