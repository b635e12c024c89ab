/*
 * Binds recommendation cards in a RecyclerView. Each card's picture is sized to a fixed width with
 * the item's aspect ratio kept, a tap hands the item's type, id and page URL to Util.jump, and the
 * type decides which counters or caption appear with the picture. Items come from getItem of the
 * RecyclerAdapter base, and a null item leaves the holder untouched.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.PostRecommend;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class PostRecommendAdapter extends RecyclerAdapter<PostRecommend, PostRecommendAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Picture width in pixels: the width given to the constructor minus 20dp.
     */
    private int mWidth;

    public PostRecommendAdapter(Context context, int width) {
        mContext = context;
        mWidth = width - Util.dip2px(context, 20);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_recommend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PostRecommend bean = getItem(position);
        if (bean == null) return;
        // Height keeps the source aspect ratio, computed in double and then truncated: mWidth 1000
        // with a 600x400 item gives 666.
        int height = (int) ((double) mWidth * bean.getHeight() / bean.getWidth());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, height);
        holder.mIVPic.setLayoutParams(params);
        // A URI is only set when the URL is non-empty; otherwise the image is cleared.
        if (!TextUtils.isEmpty(bean.getImage_url())) {
            holder.mIVPic.setImageURI(Uri.parse(bean.getImage_url()));
        } else {
            holder.mIVPic.setImageURI(null);
        }
        // A new listener on each bind replaces the one from the holder's previous item.
        holder.mIVPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.jump(mContext, bean.getType(), bean.getId(), bean.getPage_url());
            }
        });

        // Every branch sets the visibility of both mLLCenter and mTVBottom because holders are
        // reused. Type 1 shows two counters, the first being the access count for videos and the
        // like count otherwise; 2 shows heat; 11 and 12 show the participant and follower counts;
        // 3 and unknown types show neither.
        if (bean.getType() == 1) {
            holder.mLLCenter.setVisibility(View.VISIBLE);
            holder.mTVBottom.setVisibility(View.GONE);
            holder.mTVFirst.setVisibility(View.VISIBLE);
            holder.mTVSecond.setVisibility(View.VISIBLE);
            if (bean.getDatas().getIs_video() == 1) {
                holder.mTVFirst.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reco_video, 0, 0, 0);
                holder.mTVFirst.setText(String.valueOf(bean.getDatas().getAccess_count()));
            } else {
                holder.mTVFirst.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reco_like, 0, 0, 0);
                holder.mTVFirst.setText(String.valueOf(bean.getDatas().getLike_count()));
            }
            holder.mTVSecond.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reco_comment, 0, 0, 0);
            holder.mTVSecond.setText(String.valueOf(bean.getDatas().getComment_count()));
        } else if (bean.getType() == 2) {
            holder.mLLCenter.setVisibility(View.GONE);
            holder.mTVBottom.setVisibility(View.VISIBLE);
            holder.mTVBottom.setText("热度：" + bean.getDatas().getHeat());
        } else if (bean.getType() == 3) {
            holder.mLLCenter.setVisibility(View.GONE);
            holder.mTVBottom.setVisibility(View.GONE);
        } else if (bean.getType() == 11) {
            holder.mLLCenter.setVisibility(View.GONE);
            holder.mTVBottom.setVisibility(View.VISIBLE);
            holder.mTVBottom.setText("已有" + bean.getDatas().getPost_count() + "人参与");
        } else if (bean.getType() == 12) {
            holder.mLLCenter.setVisibility(View.GONE);
            holder.mTVBottom.setVisibility(View.VISIBLE);
            holder.mTVBottom.setText("已有" + bean.getDatas().getCollection_count() + "人关注");
        } else {
            holder.mLLCenter.setVisibility(View.GONE);
            holder.mTVBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card's views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mIVPic;
        LinearLayout mLLCenter;
        TextView mTVFirst;
        TextView mTVSecond;
        TextView mTVBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            mIVPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            mLLCenter = (LinearLayout) itemView.findViewById(R.id.ll_center);
            mTVBottom = (TextView) itemView.findViewById(R.id.tv_bottom);
            mTVFirst = (TextView) itemView.findViewById(R.id.tv_first);
            mTVSecond = (TextView) itemView.findViewById(R.id.tv_second);
        }
    }
}
