/*
 * Binds Post items into feed rows: title, optional content, author nickname with a gender icon or
 * an anonymous label, like and comment counts, a relative date, marker icons, and a strip of up to
 * three thumbnails. Item clicks and long clicks go to the listeners held by the base
 * RecyclerAdapter, along with the row's layout position. Because rows are recycled, every bind
 * sets each view it touches on both branches, and it rebuilds the thumbnail strip from scratch.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.bean.Post;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class PostAdapter extends RecyclerAdapter<Post, PostAdapter.ViewHolder> {

  private Context mContext;

  public PostAdapter(Context context) {
    mContext = context;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item, parent, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    Post bean = getItem(position);
    if (bean != null) {
      holder.mTVTitle.setText(bean.getTitle());
      // Null or empty content makes the view GONE so it takes no space. The text is cleared so a
      // recycled row keeps no old content.
      if (!TextUtils.isEmpty(bean.getContent())) {
        holder.mTVContent.setText(bean.getContent());
        holder.mTVContent.setVisibility(View.VISIBLE);
      } else {
        holder.mTVContent.setText("");
        holder.mTVContent.setVisibility(View.GONE);
      }
      holder.mTVTotalCount.setText(bean.getPhoto_count() + "");
      // When anonymous_status is 1, a fixed label replaces the nickname and the compound drawables
      // are cleared, so a recycled row does not keep a gender icon. Otherwise the gender code
      // picks the right-hand icon: 1, 0 or 2.
      if (bean.getAnonymous_status() == 1) {
        holder.mTVNick.setText("匿名用户");
        holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        if (bean.getAuthor().getAvatar() != null) {
        }
        holder.mTVNick.setText(Util.convertNick(bean.getAuthor().getNickname()));
        if (bean.getAuthor().getGender() == 1) {
          holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_man, 0);
        } else if (bean.getAuthor().getGender() == 0) {
          holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0,
              R.drawable.ic_gender_women, 0);
        } else if (bean.getAuthor().getGender() == 2) {
          holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_unknown,
              0);
        }
      }
      holder.mTVLikeCount.setText(String.valueOf(bean.getLike_count()));
      holder.mTVEval.setText(bean.getComment_count() + "");
      holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));

      if (bean.getPost_type() == 1) {
        holder.mIVChoice.setVisibility(View.VISIBLE);
      } else {
        holder.mIVChoice.setVisibility(View.GONE);
      }

      if (bean.getIs_video() == 1) {
        holder.mIVVideo.setVisibility(View.VISIBLE);
      } else {
        holder.mIVVideo.setVisibility(View.GONE);
      }

      // This runs after the post_type check and overrides it. A post with a positive top_status
      // shows only the recommend marker, even when post_type is 1.
      if (bean.getTop_status() > 0) {
        holder.mIVRecommend.setVisibility(View.VISIBLE);
        holder.mIVChoice.setVisibility(View.GONE);
      } else {
        holder.mIVRecommend.setVisibility(View.GONE);
      }

      // Above three photos, a formatted label replaces the plain number set earlier; a post with 5
      // photos shows "共5张". With three or fewer, the label is hidden.
      if (bean.getPhoto_count() > 3) {
        holder.mTVTotalCount.setText(String.format("共%d张", bean.getPhoto_count()));
        holder.mTVTotalCount.setVisibility(View.VISIBLE);
      } else {
        holder.mTVTotalCount.setVisibility(View.GONE);
      }

      // The strip is emptied and then always gets three cells, each with weight 1 so it takes a
      // third of the width. Cells beyond the photo list stay blank. For example, a video post with
      // 2 photos fills cells 0 and 1 with thumbnails and play overlays, and cell 2 stays empty.
      if (bean.getPhotos() != null && (bean.getPhotos().size() > 0)) {
        holder.mFLPics.setVisibility(View.VISIBLE);
        holder.mLLPics.removeAllViews();
        for (int i = 0; i < 3; i++) {
          View view = View.inflate(mContext, R.layout.layout_square_item, null);
          SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.pic);
          RelativeLayout videoLayer = (RelativeLayout) view.findViewById(R.id.rl_play_layer);
          // The play overlay appears only on cells backed by a photo, and only for video posts.
          if (i < bean.getPhotos().size() && bean.getIs_video() == 1) {
            videoLayer.setVisibility(View.VISIBLE);
          } else {
            videoLayer.setVisibility(View.GONE);
          }

          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          params.weight = 1;
          view.setLayoutParams(params);

          if (bean.getPhotos() != null && bean.getPhotos().size() > i) {
            // The placeholder is set before the URI, so it shows while the thumbnail loads.
            GenericDraweeHierarchy hierarchy = image.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.ic_default_pic_s);
            image.setHierarchy(hierarchy);
            image.setImageURI(Uri.parse(bean.getPhotos().get(i).getThumbnail_url()));
          }
          holder.mLLPics.addView(view);
        }
      } else {
        holder.mFLPics.setVisibility(View.GONE);
      }
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    LinearLayout mLLContainer;
    ImageView mIVChoice;     //精选标记
    ImageView mIVVideo;      //视频标记
    ImageView mIVRecommend;     //推荐标记
    TextView mTVTitle;       //标题
    TextView mTVContent;     //内容
    LinearLayout mPics;
    TextView mTVTotalCount;  //图片总数
    SimpleDraweeView mIVHeader;  //Logo
    TextView mTVNick;        //昵称
    TextView mTVEval;        //评论数
    TextView mTVDate;        //时间
    TextView mTVLikeCount;   //赞数
    FrameLayout mFLPics;     //图片内容
    LinearLayout mLLPics;

    public ViewHolder(View itemView) {
      super(itemView);

      // The listener fields are read at click time, so listeners set after the holder was created
      // still apply.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getLayoutPosition());
          }
        }
      });

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // This returns false when no long-click listener is set, so the event is not consumed.
          return mItemLongClickListener != null && mItemLongClickListener.onItemLongClick(v,
              getLayoutPosition());
        }
      });

      mLLContainer = (LinearLayout) itemView.findViewById(R.id.ll_post);
      mIVChoice = (ImageView) itemView.findViewById(R.id.iv_choice);
      mIVVideo = (ImageView) itemView.findViewById(R.id.iv_video);
      mIVRecommend = (ImageView) itemView.findViewById(R.id.iv_recommend);
      mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
      mTVContent = (TextView) itemView.findViewById(R.id.tv_content);
      mPics = (LinearLayout) itemView.findViewById(R.id.ll_pics);
      mTVTotalCount = (TextView) itemView.findViewById(R.id.tv_total_count);
      mIVHeader = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
      mTVNick = (TextView) itemView.findViewById(R.id.tv_nick);
      mTVEval = (TextView) itemView.findViewById(R.id.tv_eval);
      mTVDate = (TextView) itemView.findViewById(R.id.tv_time);
      mTVLikeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
      mFLPics = (FrameLayout) itemView.findViewById(R.id.fl_pics);
      mLLPics = (LinearLayout) itemView.findViewById(R.id.ll_pics);
    }
  }
}
