/*
 * Shows notices in a list: the first row also shows a heading view, each row carries title, alert
 * text and a relative date, and a notice with a photo gets one image whose height keeps the
 * photo's aspect ratio. Tapping the notice body routes through Util.jump with the notice's type,
 * id and page URL, while a tap on the row as a whole goes to the base adapter's item click
 * listener. The image width is computed once from the screen width when the adapter is built and
 * reused for every row.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.Image;
import com.zaltarel.bean.Notice;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class NoticeAdapter extends RecyclerAdapter<Notice, NoticeAdapter.ViewHolder> {

    private Context mContext;

    private int width;

    public NoticeAdapter(Context context) {

        this.mContext = context;
        // Screen width minus Util.dip2px of 40, reused as the width of each notice image.
        width = ScreenUtils.getScreenWidth(mContext) - Util.dip2px(mContext, 40.0F);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_notice, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only position 0 shows the heading; the else branch hides it again when a holder is
        // reused at a later position.
        if (position == 0) {
            holder.mTVNotice.setVisibility(View.VISIBLE);
        } else {
            holder.mTVNotice.setVisibility(View.GONE);
        }

        final Notice bean = getItem(position);
        if (bean != null) {
            holder.mTVTitle.setText(bean.getTitle());
            holder.mTVContent.setText(bean.getAlert());
            holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));

            // The listener captures the final bean, so a recycled row always opens the notice it
            // currently shows.
            holder.mLLContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.jump(mContext, bean.getType(), bean.getId(), bean.getPage_url());
                }
            });

            if (bean.getPhoto() != null) {
                holder.mLLPics.setVisibility(View.VISIBLE);
                // Clearing first keeps one image per row, even when the same holder is bound many
                // times.
                holder.mLLPics.removeAllViews();

                Image pic = bean.getPhoto();
                SimpleDraweeView image = new SimpleDraweeView(mContext);
                // Height follows the photo's aspect ratio: with width 960 and an 800×600 photo the
                // height is 960 × 600 / 800 = 720.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, (int) (width * pic.getHeight() / pic.getWidth()));
                image.setLayoutParams(p);
                GenericDraweeHierarchy hierarchy = image.getHierarchy();
                // A placeholder drawable, centred without scaling, shows over the img_bg
                // background colour until the image arrives.
                hierarchy.setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.ic_default_pic_l), ScalingUtils.ScaleType.CENTER);
                image.setHierarchy(hierarchy);
                image.setBackgroundColor(mContext.getResources().getColor(R.color.img_bg));
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pic.getOrigin_url())).build();
                // The origin URL is requested rather than a thumbnail, and animated images start
                // playing as soon as they load.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
                image.setController(controller);

                holder.mLLPics.addView(image);
            } else {
                // Notices without a photo hide the container, which also hides any image left
                // there by an earlier bind.
                holder.mLLPics.setVisibility(View.GONE);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVNotice;

        TextView mTVTitle;

        TextView mTVContent;

        TextView mTVDate;

        LinearLayout mLLPics;

        LinearLayout mLLContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mItemClickListener) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            mLLPics = (LinearLayout) itemView.findViewById(R.id.ll_pics);
            mTVNotice = (TextView) itemView.findViewById(R.id.tv_notice);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mLLContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }
}
