/*
 * Lists coin transactions under a title row, with data rows alternating white and grey
 * backgrounds. Position 0 always uses the title layout and its item is never read; every later row
 * shows the entry's formatted date, a signed quantity and the action title.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.RuleBean;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.DataUtils;

public class CoinDetailAdapter extends RecyclerAdapter<RuleBean,CoinDetailAdapter.ViewHolder> {

    private Context mContext;

    public CoinDetailAdapter(Context context){
        super();
        mContext = context;
    }
    /**
     * Returning the position makes every row its own view type, which lets onCreateViewHolder pick
     * the title layout for position 0 and means holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // the first row is the title row
        if(viewType == 0){
            view = inflater.inflate(R.layout.item_view_rule_title,parent,false);
        }else{
            view = inflater.inflate(R.layout.item_view_rule,parent,false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Odd positions get white and even ones grey, so position 1 is white, 2 grey, 3 white; the
        // title row keeps its layout's background.
        if(position != 0){
            if(position % 2 != 0){
                holder.mLLContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                holder.mLLContainer.setBackgroundColor(Color.parseColor("#dadada"));
            }
        }
        if(position > 0){
            RuleBean bean =  getItem(position);
            holder.mTVTitle.setText(DataUtils.dateFormat(bean.getCreate_date()));
            // Non-negative quantities get an explicit plus: 5 shows "+5", 0 shows "+0", and -3
            // shows "-3" from its own minus sign.
            holder.mTVCount.setText(bean.getQuantity()>= 0?"+"+bean.getQuantity():String.valueOf(bean.getQuantity()));
            holder.mTVDes.setText(bean.getAction_title());

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTVTitle,mTVCount,mTVDes;
        LinearLayout mLLContainer;
        public ViewHolder(View itemView) {
            super(itemView);

            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVCount = (TextView) itemView.findViewById(R.id.tv_count);
            mTVDes = (TextView) itemView.findViewById(R.id.tv_des);
            mLLContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }
}
