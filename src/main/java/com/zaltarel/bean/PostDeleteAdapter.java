/*
 * Shows each Post as a swipe-to-reveal row in a RecyclerView, with a delete layout behind the post
 * layout. onCreateViewHolder inflates both layouts, wraps them in a RecyclerViewDragHolder that
 * drags from the right edge, and hands RecyclerView the drag holder it builds. onBindViewHolder
 * unwraps that back to the inner ViewHolder and fills its views from the Post at the position. The
 * context given to the constructor is used for resources and for inflating the thumbnail cells.
 */
package com.zaltarel.bean;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.view.RecyclerViewDragHolder;
import com.zaltarel.blue.view.SquareLayout;
import com.facebook.drawee.view.SimpleDraweeView;

public class PostDeleteAdapter extends RecyclerAdapter<Post, RecyclerView.ViewHolder> {

    private Context mContext;

    public PostDeleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so no layout params come from a parent; they are set by hand
        // on the next line.
        View bgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delete, null);
        // The delete background wraps its width and fills the row height, so it only uncovers as
        // wide as its content.
        bgView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 2 = drag from the right edge
        ViewHolder holder = new ViewHolder(parent.getContext(), bgView, view, RecyclerViewDragHolder.EDGE_RIGHT);
        // RecyclerView gets the wrapper's holder, not this ViewHolder, so binding must unwrap it
        // with getHolder.
        return holder.getDragViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) RecyclerViewDragHolder.getHolder(viewHolder);
        Post bean = getItem(position);
        holder.mLLContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        holder.mLLContainer.setBackgroundResource(R.drawable.rv_item_selector);
        holder.mTVTitle.setText(bean.getTitle());
        holder.mTVContent.setText(bean.getContent());
        // A placeholder text only: the photo-count check below either replaces it with the
        // formatted label or hides the view.
        holder.mTVTotalCount.setText(bean.getPhoto_count() + "");
        // Needs a non-null author, avatar and thumbnail URL, or this chain throws.
        holder.mIVHeader.setImageURI(Uri.parse(bean.getAuthor().getAvatar().getThumbnail_url()));
        holder.mTVNick.setText(bean.getAuthor().getNickname());
        holder.mTVEval.setText(bean.getComment_count() + "");
        holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));
        // Only post_type 1 shows the choice marker; any other value hides it.
        if (bean.getPost_type() == 1) {
            holder.mIVChoice.setVisibility(View.VISIBLE);
        } else {
            holder.mIVChoice.setVisibility(View.GONE);
        }
        // Above four photos the total is shown, e.g. 7 photos gives the label formatted with 7;
        // four or fewer fit in the cells, so it is hidden.
        if (bean.getPhoto_count() > 4) {
            holder.mTVTotalCount.setText(String.format("共%d张", bean.getPhoto_count()));
            holder.mTVTotalCount.setVisibility(View.VISIBLE);
        } else {
            holder.mTVTotalCount.setVisibility(View.GONE);
        }
        if (bean.getPhotos() != null && bean.getPhotos().size() > 0) {
            holder.mFLPics.setVisibility(View.VISIBLE);
            // Rows are recycled, so old cells are cleared first; without this each bind would add
            // four more.
            holder.mLLPics.removeAllViews();
            // Always builds four equal cells, so the strip keeps the same layout when a post has
            // fewer photos; extra cells stay without an image.
            for (int i = 0; i < 4; i++) {
                View view = View.inflate(mContext, R.layout.layout_square_item, null);
                SquareLayout layout = (SquareLayout) view.findViewById(R.id.s_layout);
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.pic);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 on each cell splits the row width into quarters.
                params.weight = 1.0f;
                // A 10-pixel right gap between cells, none after the last.
                if (i != 3) {
                    params.setMargins(0, 0, 10, 0);
                }
                layout.setLayoutParams(params);
                // Tests photo_count, not the list size, so the list must hold at least
                // min(photo_count, 4) entries.
                if (bean.getPhoto_count() > i)
                    image.setImageURI(Uri.parse(bean.getPhotos().get(i).getThumbnail_url()));
                holder.mLLPics.addView(view);
            }
        } else {
            holder.mFLPics.setVisibility(View.GONE);
        }
        // Set again on every bind; the click only shows a toast.
        holder.mTVDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.toast("删除");
            }
        });
    }

    /**
     * Holds the row's child views, looked up once in initView.
     */
    public class ViewHolder extends RecyclerViewDragHolder {

        LinearLayout mLLContainer;
        ImageView mIVChoice;
        TextView mTVTitle;
        TextView mTVContent;
        LinearLayout mPics;
        TextView mTVTotalCount;
        SimpleDraweeView mIVHeader;
        TextView mTVNick;
        TextView mTVEval;
        TextView mTVDate;
        FrameLayout mFLPics;
        LinearLayout mLLPics;
        TextView mTVDelete;

        public ViewHolder(final Context context, View bgView, View topView, int direction) {
            super(context, bgView, topView, direction);
        }

        /**
         * Finds each child view by id in itemView; the fields stay null until this runs.
         */
        @Override
        public void initView(View itemView) {
            mLLContainer = (LinearLayout) itemView. findViewById(R.id.ll_post);
            mIVChoice = (ImageView) itemView. findViewById(R.id.iv_choice);
            mTVTitle = (TextView) itemView. findViewById(R.id. tv_title);
            mTVContent = (TextView) itemView. findViewById(R.id.tv_content);
            mPics = (LinearLayout) itemView. findViewById(R.id.ll_pics);
            mTVTotalCount = (TextView) itemView. findViewById(R.id.tv_total_count);
            mIVHeader = (SimpleDraweeView) itemView. findViewById(R.id.iv_header);
            mTVNick = (TextView) itemView. findViewById(R.id.tv_nick);
            mTVEval = (TextView) itemView. findViewById(R.id.tv_eval);
            mTVDate = (TextView) itemView. findViewById(R.id.tv_time);
            mFLPics = (FrameLayout) itemView. findViewById(R.id.fl_pics);
            mLLPics = (LinearLayout) itemView. findViewById(R.id.ll_pics);
            mTVDelete = (TextView) itemView. findViewById(R.id.tv_delete);
        }
    }
}
