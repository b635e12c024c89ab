/*
 * Binds Post items into follow-feed cards for a RecyclerView, built on the inherited
 * RecyclerAdapter item list and click listener. onBindViewHolder fills each card from one Post:
 * author, text, counters, gender icon, follow button and a fixed row of three picture cells. Taps
 * go three ways: the follow button calls the Callback, the avatar opens ActivityOtherInfo for the
 * author, and the whole card reports to the inherited item click listener. setRecommend decides
 * whether the follow button is shown, and it only affects cards bound after the call.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.bean.Post;
import com.zaltarel.blue.ActivityOtherInfo;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class FollowPostAdapter extends RecyclerAdapter<Post, FollowPostAdapter.ViewHolder> {

    /**
     * Used to inflate picture cells, resolve colors and launch activities; the avatar click casts
     * it to Activity, so it must be an Activity.
     */
    private Context mContext;
    /**
     * When false, the follow button is hidden on every card, but its follow/followed styling is
     * still applied either way.
     */
    private boolean mIsRecommend;
    /**
     * May be null, in which case taps on the follow button do nothing.
     */
    private Callback mCallback;

    public FollowPostAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Read only during binding, so cards that are already bound change only after the adapter
     * rebinds them.
     */
    public void setRecommend(boolean isRecommend) {
        this.mIsRecommend = isRecommend;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_follow_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowPostAdapter.ViewHolder holder, int position) {
        // A null item binds nothing and leaves the recycled holder unchanged.
        final Post post = getItem(position);
        if (post != null) {
            holder.mTVTitle.setText(post.getTitle());
            // Empty or null content hides the body line rather than showing a blank row.
            if (TextUtils.isEmpty(post.getContent())) {
                holder.mTVContent.setVisibility(View.GONE);
            } else {
                holder.mTVContent.setVisibility(View.VISIBLE);
                holder.mTVContent.setText(post.getContent());
            }
            holder.mTVNick.setText(Util.convertNick(post.getAuthor().getNickname()));
            holder.mIVHeader.setImageURI(Uri.parse(post.getAuthor().getAvatar().getThumbnail_url()));
            // Rank is shown with an "LV" prefix, so rank 3 gives "LV3".
            holder.mTVLevel.setText("LV" + post.getAuthor().getRank());
            holder.mTVDate.setText(Util.getPeriodStr(post.getCreate_date()));
            holder.mTVCircleName.setText(post.getCircle().getName());
            holder.mTVLikeCount.setText(String.valueOf(post.getLike_count()));
            holder.mTVCommentCount.setText(String.valueOf(post.getComment_count()));

            // Gender codes map 1 to the male icon, 0 to the female icon and 2 to the unknown icon;
            // any other code sets no icon here.
            if (post.getAuthor().getGender() == 1) {
                holder.mIVSex.setImageResource(R.drawable.ic_gender_man);
            } else if (post.getAuthor().getGender() == 0) {
                holder.mIVSex.setImageResource(R.drawable.ic_gender_women);
            } else if (post.getAuthor().getGender() == 2) {
                holder.mIVSex.setImageResource(R.drawable.ic_sex_unknown);
            }

            if (mIsRecommend) {
                holder.mTVFollow.setVisibility(View.VISIBLE);
            } else {
                holder.mTVFollow.setVisibility(View.GONE);
            }
            // is_follow_author 1 gives the "已关注" (followed) style with primary-colored text; any
            // other value gives the "关注" (follow) style with white text.
            if (post.getIs_follow_author() == 1) {
                holder.mTVFollow.setBackgroundResource(R.drawable.shape_followed);
                holder.mTVFollow.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.mTVFollow.setText("已关注");
            } else {
                holder.mTVFollow.setBackgroundResource(R.drawable.shape_un_follow);
                holder.mTVFollow.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.mTVFollow.setText("关注");
            }

            if (post.getIs_video() == 1) {
                holder.mIVVideo.setVisibility(View.VISIBLE);
            } else {
                holder.mIVVideo.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind and capture this post, so a recycled holder
            // never reports the item it showed before.
            holder.mTVFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.follow(post);
                    }
                }
            });
            // Opens the author's profile, passing the author's user_id as the "user_id" extra.
            holder.mIVHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityOtherInfo.class)
                            .putExtra("user_id", post.getAuthor().getUser_id()));
                }
            });


            // The count badge appears only when there are more photos than the three cells the row
            // can show; photo_count 5 renders "共5张" (5 in total).
            if (post.getPhoto_count() > 3) {
                holder.mTVPicCount.setText(String.format("共%d张", post.getPhoto_count()));
                holder.mTVPicCount.setVisibility(View.VISIBLE);
            } else {
                holder.mTVPicCount.setVisibility(View.GONE);
            }
            // With no photos the picture frame is hidden and binding stops here, since everything
            // after this concerns only the picture row.
            if (post.getPhotos() == null || post.getPhotos().size() <= 0) {
                holder.mFLPics.setVisibility(View.GONE);
                return;
            }
            holder.mFLPics.setVisibility(View.VISIBLE);
            // Cells are rebuilt from scratch on each bind, so the cells left by a recycled holder
            // are removed first.
            holder.mLLPics.removeAllViews();

            SimpleDraweeView image;
            // Three cells are always added, even when there are fewer photos; a post with one
            // photo fills the first third and keeps two empty cells, so the widths stay equal.
            for (int i = 0; i < 3; i++) {
                View view = View.inflate(mContext, R.layout.layout_square_item, null);

                image = (SimpleDraweeView) view.findViewById(R.id.pic);
                RelativeLayout videoLayer = (RelativeLayout) view.findViewById(R.id.rl_play_layer);
                // The play overlay marks only cells that hold a photo, and only on video posts.
                if (i < post.getPhotos().size() && post.getIs_video() == 1) {
                    videoLayer.setVisibility(View.VISIBLE);
                } else {
                    videoLayer.setVisibility(View.GONE);
                }
                // With weight 1, the three cells split the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                view.setLayoutParams(params);

                // Only cells with a matching photo get the placeholder and that photo's thumbnail;
                // the other cells stay empty.
                if (post.getPhotos() != null && post.getPhotos().size() > i) {
                    GenericDraweeHierarchy hierarchy = image.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.ic_default_pic_s);
                    image.setHierarchy(hierarchy);
                    image.setImageURI(Uri.parse(post.getPhotos().get(i).getThumbnail_url()));
                }
                holder.mLLPics.addView(view);
            }

        }
    }

    /**
     * Implemented by the host; this adapter only ever invokes follow.
     */
    public interface Callback {
        void refresh();

        void follow(Post post);
    }

    /**
     * Looks up all card views once per inflated item, and the click on the card root reports the
     * holder's current layout position to the inherited listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mIVHeader;
        TextView mTVNick, mTVLevel, mTVDate, mTVFollow;
        TextView mTVTitle, mTVContent;
        FrameLayout mFLPics;
        LinearLayout mLLPics;
        TextView mTVPicCount, mTVCircleName, mTVLikeCount, mTVCommentCount;
        ImageView mIVSex, mIVVideo;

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
            mIVSex = (ImageView) itemView.findViewById(R.id.iv_sex);
            mTVLevel = (TextView) itemView.findViewById(R.id.tv_level);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTVFollow = (TextView) itemView.findViewById(R.id.tv_follow);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVContent = (TextView) itemView.findViewById(R.id.tv_content);
            mFLPics = (FrameLayout) itemView.findViewById(R.id.fl_pics);
            mLLPics = (LinearLayout) itemView.findViewById(R.id.ll_pics);
            mTVPicCount = (TextView) itemView.findViewById(R.id.tv_pic_count);
            mTVCircleName = (TextView) itemView.findViewById(R.id.tv_circle_name);
            mTVLikeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            mTVCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            mIVVideo = (ImageView) itemView.findViewById(R.id.iv_video);

        }
    }
}
