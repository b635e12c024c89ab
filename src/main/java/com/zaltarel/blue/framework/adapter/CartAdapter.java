/*
 * Binds shopping cart entries to rows where the user can tick an entry and raise or lower its
 * quantity within the toy's stock. Each bind attaches click listeners that capture that row's
 * CartItem and edit it in place. A quantity change then calls notifyDataSetChanged so every row
 * redraws its count and button icons, and afterwards calls CartManager.getInstance().apply(). When
 * the ticked set or a ticked row's quantity changes, the Callback receives the whole item list so
 * the host can recompute a total; getCheckedCount counts ticked entries from the same list.
 */
package com.zaltarel.blue.framework.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarel.blue.R;
import com.zaltarel.blue.cart.CartItem;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CartAdapter extends RecyclerAdapter<CartItem,CartAdapter.ViewHolder>{

    /**
     * Host hook for price updates; it is handed the adapter's full list rather than only the item
     * that changed.
     */
    public interface Callback{
        void updatePrice(List<CartItem> items);
    }
    /**
     * May be null; every call site checks it before invoking.
     */
    private  Callback mCallback;

    public CartAdapter(Callback callback){
        mCallback = callback;
    }
    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_view_cart, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Walks the current list on each call and returns how many entries are ticked, so an empty
     * list gives 0.
     */
    public int getCheckedCount(){
        int count = 0;
        for(CartItem item :getList())
        {
            if (item.is_checked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CartItem bean = getItem(position);
        // Null items are skipped, so nothing on that row is rebound.
        if(bean != null){
            holder.mCHK.setChecked(bean.is_checked());
            holder.mCHK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener toggles the view itself and then copies the new state into the
                    // bean so view and item agree; the price callback fires on both tick and
                    // untick.
                    holder.mCHK.toggle();
                    bean.setIs_checked(holder.mCHK.isChecked());
                    if(mCallback != null){
                        mCallback.updatePrice(items);
                    }
                }
            });
            // Requires the toy, its logo and the thumbnail URL to be present.
            holder.mIVPic.setImageURI(Uri.parse(bean.getToy().getLogo().getThumbnail_url()));
            holder.mTVTitle.setText(bean.getToy().getTitle());
            // Stock and unit price are built as text with fixed prefixes, the price going through
            // Util.formatPrice.
            holder.mTVStock.setText("库存 " + bean.getToy().getStock());
            holder.mTVUnitPrice.setText("￥" + Util.formatPrice(bean.getToy().getPrice()));
            holder.mTVCount.setText(String.valueOf(bean.getQuantity()));
            // The icons mirror the bounds the click handlers enforce: minus is active only above 1
            // and plus only below stock. With stock 3, quantity 3 shows the disabled plus and
            // quantity 1 the disabled minus.
            if(bean.getQuantity() > 1){
                holder.mIVReduce.setImageResource(R.drawable.ic_sub);
            }else {
                holder.mIVReduce.setImageResource(R.drawable.ic_sub_disable);
            }
            if(bean.getQuantity() < bean.getToy().getStock()){
                holder.mIVPlus.setImageResource(R.drawable.ic_plus);
            }else{
                holder.mIVPlus.setImageResource(R.drawable.ic_plus_disable);
            }
            holder.mIVPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound is checked again at click time, so a click on a disabled-looking
                    // plus does nothing.
                    if(bean.getQuantity() < bean.getToy().getStock()){
                        bean.setQuantity(bean.getQuantity()+1);
                        // Rebinds all rows so this row's count and both icons reflect the new
                        // quantity.
                        notifyDataSetChanged();
                        // Only ticked rows trigger a price refresh on a quantity change.
                        if(bean.is_checked() && mCallback != null){
                            mCallback.updatePrice(items);
                        }
                        // Reached only when the quantity actually changed.
                        CartManager.getInstance().apply();
                    }
                }
            });
            holder.mIVReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button never takes the quantity below 1: at 1 the click is ignored.
                    if(bean.getQuantity() > 1){
                        bean.setQuantity(bean.getQuantity()-1);
                        notifyDataSetChanged();
                        if(bean.is_checked() && mCallback != null){
                            mCallback.updatePrice(items);
                        }
                        CartManager.getInstance().apply();
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        CheckedTextView mCHK;
        SimpleDraweeView mIVPic;
        TextView mTVStock,mTVTitle,mTVUnitPrice,mTVCount;
        ImageView mIVPlus;
        ImageView mIVReduce;
        public ViewHolder(View itemView) {
            super(itemView);

            // With no listener set, the long press is still reported as consumed by returning
            // true; getLayoutPosition is read at press time, so it follows recycled rows.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemLongClickListener != null) {
                        return mItemLongClickListener.onItemLongClick(v, getLayoutPosition());
                    } else {
                        return true;
                    }
                }
            });


            mCHK = (CheckedTextView) itemView.findViewById(R.id.chk);
            mIVPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVStock = (TextView) itemView.findViewById(R.id.tv_stock);
            mTVUnitPrice = (TextView) itemView.findViewById(R.id.tv_unit_price);
            mTVCount = (TextView) itemView.findViewById(R.id.tv_count);

            mIVReduce = (ImageView) itemView.findViewById(R.id.iv_reduce);
            mIVPlus = (ImageView) itemView.findViewById(R.id.iv_plus);
        }
    }


}
