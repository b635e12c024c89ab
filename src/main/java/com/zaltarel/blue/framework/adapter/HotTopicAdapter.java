/*
 * Lists hot topics as a cover image plus tag name, and passes row taps to the inherited item click
 * listener with the row's layout position.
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

public class HotTopicAdapter extends RecyclerAdapter<TopicItem, HotTopicAdapter.ViewHolder> {


    public HotTopicAdapter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_hot_topic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotTopicAdapter.ViewHolder holder, int position) {

        TopicItem bean = getItem(position);
        // A null item binds nothing, so the recycled row keeps its previous image and title.
        if (bean != null) {
            holder.mIVPic.setImageURI(Uri.parse(bean.getFace().getThumbnail_url()));
            // Wraps the tag name in hashes, so the tag "travel" is shown as "#travel#".
            holder.mTVTitle.setText("#" + bean.getPost_tag_name() + "#");
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVPic;
        TextView mTVTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // Registered once per holder; the position is read when the tap happens, not captured
            // at bind time.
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
        }
    }
}
