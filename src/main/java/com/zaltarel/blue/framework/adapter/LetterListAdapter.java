/*
 * Binds conversation summaries into RecyclerView rows: each row shows the other party's avatar
 * thumbnail, nickname passed through Util.convertNick with a gender icon, the last message, a
 * relative time and an unread badge. onCreateViewHolder inflates item_view_letter, the ViewHolder
 * caches its child views and forwards taps and long presses to listeners held by the
 * RecyclerAdapter base, and onBindViewHolder fills those cached views from getItem. Because
 * holders are recycled, each bind sets both the badge visibility and the date's layout rules, so a
 * row never keeps these from the item it showed before.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.bean.LetterList;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class LetterListAdapter extends RecyclerAdapter<LetterList, LetterListAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_letter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // getItem may hand back null here; the row is then not filled at all.
        LetterList bean = getItem(position);
        if (bean != null) {
            holder.mIVHeader.setImageURI(Uri.parse(bean.getTarget().getAvatar().getThumbnail_url()));
            holder.mTVNick.setText(Util.convertNick(bean.getTarget().getNickname()));
            // Gender values 1, 0 and 2 each put a different drawable at the right end of the
            // nickname; passing 0 for the other three sides leaves them without a drawable.
            if (bean.getTarget().getGender() == 1) {
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_man, 0);
            } else if (bean.getTarget().getGender() == 0) {
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_women, 0);
            } else if (bean.getTarget().getGender() == 2) {
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_unknown, 0);
            }
            holder.mTVContent.setText(bean.getLast_message());
            holder.mTVDate.setText(Util.getPeriodStr(bean.getLast_message_time()));
            // Counts above 99 are capped in the text: 150 unread shows "99+", while 7 shows "7".
            if (bean.getUnread_count() > 0) {
                holder.mTVMsgCount.setText(bean.getUnread_count() > 99 ? "99+" : String.valueOf(bean.getUnread_count()));
                holder.mTVMsgCount.setVisibility(View.VISIBLE);
                // With the badge visible the date moves to the top of the row; addRule with 0
                // first removes CENTER_IN_PARENT, since a recycled holder may still carry it from
                // an earlier bind that had no unread messages.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mTVDate.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                holder.mTVDate.setLayoutParams(params);
            } else {
                // Mirror of the branch above: hide the badge, drop ALIGN_PARENT_TOP and centre the
                // date in the row instead.
                holder.mTVMsgCount.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mTVDate.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mTVDate.setLayoutParams(params);
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them without
     * repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVHeader;

        TextView mTVNick;

        TextView mTVContent;

        TextView mTVDate;

        TextView mTVMsgCount;

        public ViewHolder(View itemView) {
            super(itemView);
            // getLayoutPosition is read at click time, so the reported position matches where the
            // row sits now, not where it was when bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mItemClickListener) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no long-click listener is set, so the press is not
                    // consumed and the view's default handling continues.
                    return mItemLongClickListener == null ? false : mItemLongClickListener.onItemLongClick(v, getLayoutPosition());
                }
            });

            mIVHeader = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            mTVNick = (TextView) itemView.findViewById(R.id.tv_nick);
            mTVContent = (TextView) itemView.findViewById(R.id.tv_last_msg);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTVMsgCount = (TextView) itemView.findViewById(R.id.tv_msg_count);
        }
    }
}
