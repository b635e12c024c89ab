/*
 * Builds a brand index list in which position 0 is one header row and each later position is one
 * brand from the base adapter's data. The header holds three shortcut buttons plus grids of hot
 * categories and hot brands, built from the lists passed to setCategoryList and setBrandList,
 * which are kept apart from the brand rows. The sticky-headers library groups brand rows by pinyin
 * value through getHeaderId, and it draws a group header above each group with
 * onCreateHeaderViewHolder and onBindHeaderViewHolder. Taps on the header buttons and grid cells
 * go to the Callback given to the constructor, and taps on brand rows go to the base item click
 * listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.ToysBrand;
import com.zaltarel.bean.ToysCategory;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class ToyIndexAdapter extends RecyclerAdapter<ToysBrand, RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<ToyIndexAdapter.GroupViewHolder> {
    /**
     * getItemViewType returns only these two values, and onCreateViewHolder treats any value other
     * than TYPE_HEADER as a brand row.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -1;
    /**
     * These lists feed only the header grids. Either may be null, and then addHotView hides its
     * container.
     */
    private List<ToysBrand> mBrandList;
    private List<ToysCategory> mCategoryList;
    private Context mContext;
    /**
     * May be null; each call on it is guarded.
     */
    private Callback mCallback;
    /**
     * columnWidth is a third of the screen width in pixels, so 1080 / 3 = 360 and three cells fill
     * a row. padding_10 is 10 dp in pixels and is reused for paddings, margins and the spacer
     * height.
     */
    int columnWidth,  padding_10;

    public ToyIndexAdapter(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
        columnWidth = ScreenUtils.getScreenWidth(mContext) / 3;
        padding_10 = Util.dip2px(mContext, 10);
    }

    public void setBrandList(List<ToysBrand> brandlist) {
        this.mBrandList = brandlist;
        // notifyDataSetChanged makes the RecyclerView bind the header at position 0 again, which
        // rebuilds the hot brand grid from this list.
        notifyDataSetChanged();
    }

    public void setCategoryList(List<ToysCategory> categorylist) {
        this.mCategoryList = categorylist;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_toy_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_toy_index, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, which is why getItem and getItemCount both shift by one.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    // Position 0 is the header, so data items are shifted by one
    @Override
    public ToysBrand getItem(int position) {
        return super.getItem(position - 1);
    }

    @Override
    public int getItemCount() {
        // The header adds one row on top of the base count, so a base count of 5 gives 6 rows, and
        // positions 1 to 5 are brands.
        return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            // getItem subtracts one, so position 1 reads the base item at index 0.
            final ToysBrand bean = getItem(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.mTVName.setText(bean.getTitle());
            vh.mIVIcon.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));

            // Only brands that have a following brand are checked, which keeps position + 1 in
            // range. The divider is hidden between brands of the same pinyin group and shown
            // before a new group and under the last brand.
            if (position < getItemCount() - 1) {
                ToysBrand nextBean = getItem(position + 1);
                // String.valueOf compares the text form of the two pinyin values, so brands with
                // equal pinyin values count as one group.
                if (String.valueOf(bean.getPinyin()).equals(String.valueOf(nextBean.getPinyin()))) {
                    vh.mLine.setVisibility(View.GONE);
                } else {
                    vh.mLine.setVisibility(View.VISIBLE);
                }
            } else {
                vh.mLine.setVisibility(View.VISIBLE);
            }
        } else {
            // Each header bind reattaches the three listeners and rebuilds both grids, so changes
            // to either list appear as soon as the header is bound again.
            HeaderViewHolder hh = (HeaderViewHolder) holder;
            hh.mTVMyCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.my_collect();
                    }
                }
            });
            hh.mTVScanHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.scanHistory();
                    }
                }
            });
            hh.mTVFollowRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.followRank();
                    }
                }
            });
            // Each call passes only one list: the first builds the category grid and the second
            // builds the brand grid, because addHotView picks its mode from whichever argument is
            // non-empty.
            addHotView(hh.mCategoryContainer, mCategoryList, null);
            addHotView(hh.mBrandContainer, null, mBrandList);
        }
    }

    /**
     * Fills the container with a title, a grid of three-cell rows and a bottom spacer, or hides it
     * when both lists are null or empty. The parameters shadow the fields of the same names, so
     * only the arguments decide what is drawn. When both arguments are non-empty, the category
     * list is used.
     */
    private void addHotView(LinearLayout container, List<ToysCategory> mCategoryList, List<ToysBrand> mBrandList) {
        if ((mCategoryList != null && mCategoryList.size() > 0) || (mBrandList != null && mBrandList.size() > 0)) {
            container.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated header binds from stacking a second title and grid.
            container.removeAllViews();
            int type, size;
            String title;
            if (mCategoryList != null && mCategoryList.size() > 0) {
                // type 1 means categories and type 2 means brands; later it picks which list to
                // read and which callback to fire.
                type = 1;
                size = mCategoryList.size();
                title = "热门品类";
            } else {
                type = 2;
                size = mBrandList.size();
                title = "热门品牌";
            }
            // The title is built in code: 16sp text, centred, with padding_10 above and below.
            TextView tvTitle = new TextView(mContext);
            tvTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.sys_dark_black));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, padding_10, 0, padding_10);
            tvTitle.setText(title);
            container.addView(tvTitle);

            // This is the vertical holder of rows. SHOW_DIVIDER_MIDDLE draws the horizontal
            // divider only between rows, not above the first row or below the last.
            LinearLayout ll = new LinearLayout(mContext);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(0, padding_10, 0, padding_10);
            ll.setLayoutParams(llParams);

            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.light_grey_horizontal_divider));
            ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            container.addView(ll);

            // Three items per row; an incomplete last row is not shown
            int row = size / 3;
            for (int r = 0; r < row; r++) {
                LinearLayout llRow = new LinearLayout(mContext);
                llRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The vertical divider is drawn between the three cells of a row.
                llRow.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.light_grey_vertical_divider));
                llRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(llRow);
                for (int c = 0; c < 3; c++) {
                    // The cell is inflated without a parent, so the layout params set below decide
                    // its size.
                    View view = View.inflate(mContext, R.layout.item_brand_category, null);
                    TextView tvName = (TextView)view.findViewById(R.id.tv_name);
                    SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.iv_icon);
                    if (type == 1) {
                        // r * 3 + c walks the list row by row, so row 1, column 2 reads index 5.
                        // bean is final so that the click listener keeps this cell's category.
                        final ToysCategory bean = mCategoryList.get(r * 3 + c);
                        tvName.setText(bean.getTitle());
                        ivIcon.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback != null) {
                                    mCallback.category(bean);
                                }
                            }
                        });
                    } else if (type == 2) {
                        final ToysBrand bean = mBrandList.get(r * 3 + c);
                        tvName.setText(bean.getTitle());
                        ivIcon.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback != null) {
                                    mCallback.brand(bean);
                                }
                            }
                        });
                    }
                    // Each cell is exactly columnWidth wide and as tall as its content.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(p);

                    // padding_10 goes between rows. The first row gets it only below, the last row
                    // only above, and middle rows on both sides, so with row 3 the rows get
                    // bottom, both and top. With a single row none of these calls runs, and the
                    // cell keeps the padding from its layout.
                    if (r == 0) {
                        if (row > 1) {
                            view.setPadding(0, 0, 0, padding_10);
                        }
                    } else if (r == row - 1) {
                        view.setPadding(0, padding_10, 0, 0);
                    } else {
                        view.setPadding(0, padding_10, 0, padding_10);
                    }
                    llRow.addView(view);
                }
            }
            // A padding_10-high strip in the app background colour closes the section below the
            // grid.
            View line = new View(mContext);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding_10));
            line.setBackgroundResource(R.color.appBackground);
            container.addView(line);
        } else {
            // The container is hidden rather than removed, so it stays in the header for the next
            // bind.
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The header row gets -1. Brand rows return their pinyin value, so neighbouring brands
        // with equal pinyin share one id, and the sticky-headers library draws a single group
        // header above them.
        return position == 0 ? -1 : getItem(position).getPinyin();
    }

    @Override
    public GroupViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_toy_index_header, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(GroupViewHolder holder, int position) {
        // The group header shows the pinyin value of the brand at this position. If that brand's
        // title is empty, setText is skipped and the view keeps the text it had.
        ToysBrand item = getItem(position);
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.mTVName.setText(String.valueOf(item.getPinyin()));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTVName;
        SimpleDraweeView mIVIcon;
        View mLine;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the reported position counts the header row, so the first brand arrives
                    // as 1, which suits getItem(position) rather than the base index.
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            mTVName = (TextView) itemView.findViewById(R.id.tv_name);
            mIVIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            mLine = itemView.findViewById(R.id.view_line);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mTVMyCollect, mTVScanHistory, mTVFollowRank;
        /**
         * These are the containers for the hot category and hot brand grids, which addHotView
         * fills on each header bind.
         */
        LinearLayout mCategoryContainer, mBrandContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mCategoryContainer = (LinearLayout) itemView.findViewById(R.id.ll_category_container);
            mBrandContainer = (LinearLayout) itemView.findViewById(R.id.ll_brand_container);
            mTVMyCollect = (TextView) itemView.findViewById(R.id.tv_my_collect);
            mTVScanHistory = (TextView) itemView.findViewById(R.id.tv_scan_history);
            mTVFollowRank = (TextView) itemView.findViewById(R.id.tv_follow_rank);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView mTVName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            mTVName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives taps from the header. The first three methods answer the shortcut buttons, and the
     * last two answer a tap on a hot category cell or a hot brand cell.
     */
    public interface Callback {
        void my_collect();
        void scanHistory();
        void followRank();
        void category(ToysCategory bean);
        void brand(ToysBrand bean);
    }
}
