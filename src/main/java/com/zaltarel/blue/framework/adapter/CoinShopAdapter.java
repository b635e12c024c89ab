/*
 * Renders exchangeable goods as cards with an image, title, minimum rank, coin price and an
 * out-of-stock marker. Row clicks go to the inherited item click listener with the row's current
 * layout position, and the adapter keeps no state of its own.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.bean.GoodsList;
import com.zaltarel.blue.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CoinShopAdapter extends RecyclerAdapter<GoodsList,CoinShopAdapter.ViewHolder> {
    @Override
    public CoinShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_view_coin_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsList bean = getItem(position);
        // Runs before the null check, so even a null item's container gets 8 of padding on every
        // side; setPadding takes raw pixels, not dp.
        holder.mRLContainer.setPadding(8,8,8,8);
        if(bean != null){
            // Loads the logo's origin URL rather than a thumbnail, and requires the logo to be
            // present.
            holder.mIVPic.setImageURI(Uri.parse(bean.getLogo().getOrigin_url()));
            holder.mTVTitle.setText(bean.getTitle());
            // Rank limit and coin price are appended to fixed label prefixes as text.
            holder.mTVLevelLimit.setText("等级>=" + bean.getRank_limit());
            holder.mTVCoinPrice.setText("狼币：" + bean.getExchange_price());
            // Both branches set visibility because holders are reused: stock of 0 or below shows
            // the marker and any positive stock hides it.
            if(bean.getStock() > 0) {
                holder.mIVNoStock.setVisibility(View.GONE);
            }else {
                holder.mIVNoStock.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView mIVPic;
        TextView mTVTitle;
        TextView mTVLevelLimit;
        TextView mTVCoinPrice;
        ImageView mIVNoStock;
        RelativeLayout mRLContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            // Set up once per holder; the position is read at click time so recycled rows report
            // where they currently are.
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
            mTVLevelLimit = (TextView) itemView.findViewById(R.id.tv_level_limit);
            mTVCoinPrice = (TextView) itemView.findViewById(R.id.tv_coin_price);
            mIVNoStock = (ImageView) itemView.findViewById(R.id.iv_no_stock);
            mRLContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        }
    }
}
