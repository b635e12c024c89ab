/*
 * Shows videos in rows from item_view_video, each with a title, a cover image, a period string for
 * the creation date, a view count and a comment count. Row taps go to the base item click listener
 * with the row's layout position at click time.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.bean.VideoList;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoAdapter extends RecyclerAdapter<VideoList, VideoAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoList bean = getItem(position);
        if (bean != null) {
            holder.mTVTitle.setText(bean.getTitle());
            // The cover is a plain URL string on the bean and is parsed as it is, not taken from a
            // thumbnail object as in the other adapters.
            holder.mIVPic.setImageURI(Uri.parse(bean.getVideo_face()));
            // Util.getPeriodStr turns the creation date into the text that is shown.
            holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));
            // Both counts go through String.valueOf, because setText with an int would look up a
            // string resource by that id instead of showing the number.
            holder.mTVSeeCount.setText(String.valueOf(bean.getAccess_count()));
            holder.mTVCommentCount.setText(String.valueOf(bean.getComment_count()));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVTitle, mTVDate, mTVSeeCount, mTVCommentCount;
        SimpleDraweeView mIVPic;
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
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIVPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTVSeeCount = (TextView) itemView.findViewById(R.id.tv_see_count);
            mTVCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
        }
    }

}
