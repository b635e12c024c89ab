/*
 * Lists coin exchange orders with order number, status, item image, title, coin amount and date.
 * Status text comes from Constant.OrderStatus; only finished orders use the regular font color,
 * and every other status uses the primary color. Row clicks go to the inherited item click
 * listener with the current layout position.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.bean.ExchangeRecord;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Constant;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExchangeRecordAdapter extends RecyclerAdapter<ExchangeRecord,ExchangeRecordAdapter.ViewHolder> {

    /**
     * Used only to look up the status text colors.
     */
    private Context mContext;
    public ExchangeRecordAdapter(Context context){
        super();
        mContext = context;
    }

    @Override
    public ExchangeRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_view_exchange_record,parent,false);
        return new ExchangeRecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ExchangeRecord bean = getItem(position);
        if(bean != null){
            holder.mTVOrderNo.setText("订单编号：" + bean.getOrder_num());
            holder.mTVOrderStatus.setText(Constant.OrderStatus.getText(bean.getOrder_status()));
            // Both branches set a color, so a recycled row never keeps the previous order's color.
            if(bean.getOrder_status() == Constant.OrderStatus.Finished.getValue()){
                holder.mTVOrderStatus.setTextColor(mContext.getResources().getColor(R.color.fontColor));
            }else{
                holder.mTVOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
            // Logo and thumbnail URL must be present.
            holder.mIVPic.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));
            holder.mTVTitle.setText(bean.getOrder_title());
            // Passed through String.valueOf so the value is displayed as text rather than handed
            // to setText as a number.
            holder.mTVCoinCount.setText(String.valueOf(bean.getTransaction_price()));
            // The date is shown exactly as the bean supplies it, with no formatting.
            holder.mTVDate.setText(bean.getCreate_date());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mTVOrderNo,mTVOrderStatus;
        SimpleDraweeView mIVPic;
         TextView mTVTitle;
       TextView mTVCoinCount;
        TextView mTVDate;
        public ViewHolder(View itemView) {
            super(itemView);

            // Set up once per holder; the position is read at click time so it stays correct after
            // recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemClickListener != null){
                        mItemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });


            mTVOrderNo = (TextView) itemView.findViewById(R.id.tv_orderNo);
            mTVOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            mIVPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVCoinCount = (TextView) itemView.findViewById(R.id.tv_coin_count);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
