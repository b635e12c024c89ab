/*
 * Shows a list of topics, each row inflated from item_view_topic and filled with the topic's
 * thumbnail, its tag name, its description and its participant count. Items and the item click
 * listener come from the RecyclerAdapter base class through getItem and mItemClickListener.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.bean.TopicItem;
import com.zaltarel.blue.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class TopicAdapter extends RecyclerAdapter<TopicItem, TopicAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_topic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TopicItem bean = getItem(position);
        if (bean != null) {
            holder.mIVPic.setImageURI(Uri.parse(bean.getFace().getThumbnail_url()));
            // The tag name is wrapped in hash signs, so a tag named toys shows as #toys#.
            holder.mTVTitle.setText("#" + bean.getPost_tag_name() + "#");
            holder.mTVDescription.setText(bean.getPost_tag_description());
            // The count is joined into a String before setText, because TextView.setText with a
            // bare int would look it up as a string resource id.
            holder.mTVJoinCount.setText(bean.getJoin_count() + "人参与");
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVPic;
        TextView mTVTitle, mTVDescription, mTVJoinCount;
        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder, and getLayoutPosition is read at click time, so
            // a recycled holder reports the row it shows now.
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
            mTVDescription = (TextView) itemView.findViewById(R.id.tv_description);
            mTVJoinCount = (TextView) itemView.findViewById(R.id.tv_join_count);
        }
    }
}
