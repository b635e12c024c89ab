/*
 * Lists a user's orders, each row showing the order number, status text, item count with total
 * price, and one nested product view per toy in the order. Row actions depend on status: unpaid
 * orders offer pay and cancel, finished or closed orders offer delete, and other statuses offer
 * none. Pay starts ActivityPay directly with the order id and price, while cancel and delete are
 * handed to the Callback given at construction so its owner performs the request. Tapping the row
 * itself goes to the base adapter's item click listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.MyOrderList;
import com.zaltarel.bean.ToyItem;
import com.zaltarel.blue.ActivityPay;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyOrderAdapter extends RecyclerAdapter<MyOrderList, MyOrderAdapter.ViewHolder> {

    /**
     * Used for resources and also as the Activity that launches payment, so it must be an
     * Activity; otherwise the cast in the pay listener throws when pay is tapped.
     */
    private Context mContext;

    /**
     * May be null; cancel and delete taps are then ignored.
     */
    private Callback mCallback;

    public MyOrderAdapter(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_toy_order, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final MyOrderList bean = getItem(position);
        if (bean != null) {
            holder.mTVOrderNo.setText("订单编号：" + bean.getOrder_num());
            holder.mTVOrderStatus.setText(Constant.OrderStatus.getText(bean.getOrder_status()));
            // Combines the order quantity with the transaction price formatted by Util.formatPrice
            // after a ￥ sign into one summary line.
            holder.mTVCountPrice.setText("共" + bean.getQuantity() + "件商品 合计：￥" + Util.formatPrice(bean.getTransaction_price()));
            // Listeners are replaced on every bind and capture the final bean, so a recycled
            // holder's buttons always act on the order it currently shows.
            holder.mTVPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id and price travel as the extras "order_id" and "total_price",
                    // and ViewUtils.startActivity receives the context cast to Activity.
                    ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityPay.class).putExtra("order_id", bean.getOrder_id()).putExtra("total_price", bean.getTransaction_price()));
                }
            });
            holder.mTVCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.cancel(bean);
                    }
                }
            });
            holder.mTVDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.delete(bean);
                    }
                }
            });

            // Each branch sets all three buttons because the holder may earlier have been bound to
            // an order with a different status.
            if (bean.getOrder_status() == Constant.OrderStatus.NotPaid.getValue()) {
                holder.mTVDelete.setVisibility(View.GONE);
                holder.mTVCancel.setVisibility(View.VISIBLE);
                holder.mTVPay.setVisibility(View.VISIBLE);
            } else if (bean.getOrder_status() == Constant.OrderStatus.Finished.getValue() || bean.getOrder_status() == Constant.OrderStatus.Closed.getValue()) {
                holder.mTVCancel.setVisibility(View.GONE);
                holder.mTVPay.setVisibility(View.GONE);
                holder.mTVDelete.setVisibility(View.VISIBLE);
            } else {
                holder.mTVPay.setVisibility(View.GONE);
                holder.mTVCancel.setVisibility(View.GONE);
                holder.mTVDelete.setVisibility(View.GONE);
            }

            // Finished and closed orders get the fontColor status colour; every other status uses
            // colorPrimary.
            if (bean.getOrder_status() == Constant.OrderStatus.Finished.getValue() || bean.getOrder_status() == Constant.OrderStatus.Closed.getValue()) {
                holder.mTVOrderStatus.setTextColor(mContext.getResources().getColor(R.color.fontColor));
            } else {
                holder.mTVOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }

            // Clears product views from the previous bind; without this a recycled row would show
            // the earlier order's toys followed by the new ones.
            holder.mLLToysContainer.removeAllViews();
            for (ToyItem item : bean.getToys()) {
                // Inflated without a parent, so the layout root's own layout attributes are
                // dropped and the container's default layout params apply when the view is added.
                View view = View.inflate(mContext, R.layout.layout_product_item, null);
                SimpleDraweeView ivPic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                TextView tvUnitPrice = (TextView) view.findViewById(R.id.tv_unit_price);
                TextView tvCount = (TextView) view.findViewById(R.id.tv_count_);

                ivPic.setImageURI(Uri.parse(item.getLogo().getThumbnail_url()));
                tvTitle.setText(item.getTitle());
                tvUnitPrice.setText("￥" + Util.formatPrice(item.getTransaction_price()));
                // For example, a toy with a transaction count of 2 shows "x2".
                tvCount.setText("x" + item.getTransaction_count());
                holder.mLLToysContainer.addView(view);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVOrderNo;

        TextView mTVOrderStatus;

        TextView mTVCountPrice;

        LinearLayout mLLToysContainer;

        TextView mTVPay;

        TextView mTVCancel;

        TextView mTVDelete;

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
            mTVOrderNo = (TextView) itemView.findViewById(R.id.tv_order_no);
            mTVOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            mTVCountPrice = (TextView) itemView.findViewById(R.id.tv_count_price);
            mLLToysContainer = (LinearLayout) itemView.findViewById(R.id.ll_toys_container);
            mTVPay = (TextView) itemView.findViewById(R.id.tv_pay);
            mTVCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            mTVDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Implemented by the list's owner to run the cancel or delete action for the tapped order.
     */
    public interface Callback {

        void cancel(MyOrderList bean);

        void delete(MyOrderList bean);
    }
}
