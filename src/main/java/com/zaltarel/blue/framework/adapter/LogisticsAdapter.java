/*
 * Renders a shipment tracking timeline in which each row shows one LogisticsDetail's text and
 * time. The first row is styled as the current step with the green layout and colour, later rows
 * use the grey layout and colour, and the connecting line is hidden on the last row so the
 * timeline ends there. Styling depends only on the position and runs before the item null check,
 * so it is applied even when getItem returns null.
 */
package com.zaltarel.blue.framework.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarel.bean.LogisticsDetail;
import com.zaltarel.blue.R;

public class LogisticsAdapter extends RecyclerAdapter<LogisticsDetail, LogisticsAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_logistics, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each branch sets both layouts and both text colours because a holder can be recycled
        // between the first position and later ones.
        if (position == 0) {
            holder.mRLGrey.setVisibility(View.GONE);
            holder.mRLGreen.setVisibility(View.VISIBLE);
            holder.mTVInfo.setTextColor(Color.parseColor("#1ab491"));
            holder.mTVDate.setTextColor(Color.parseColor("#1ab491"));
        } else {
            holder.mRLGreen.setVisibility(View.GONE);
            holder.mRLGrey.setVisibility(View.VISIBLE);
            holder.mTVInfo.setTextColor(Color.parseColor("#666666"));
            holder.mTVDate.setTextColor(Color.parseColor("#666666"));
        }

        // With 3 items, positions 0 and 1 show the line and position 2 hides it; a single item
        // hides it at position 0.
        if (position < getItemCount() - 1) {
            holder.mLine.setVisibility(View.VISIBLE);
        } else {
            holder.mLine.setVisibility(View.GONE);
        }

        LogisticsDetail bean = getItem(position);
        if (bean != null) {
            holder.mTVInfo.setText(bean.getContext());
            holder.mTVDate.setText(bean.getTime());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mRLGreen;

        RelativeLayout mRLGrey;

        TextView mTVInfo;

        TextView mTVDate;

        View mLine;

        public ViewHolder(View itemView) {
            super(itemView);
            mRLGreen = (RelativeLayout) itemView.findViewById(R.id.rl_green);
            mRLGrey = (RelativeLayout) itemView.findViewById(R.id.rl_grey);
            mTVInfo = (TextView) itemView.findViewById(R.id.tv_info);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mLine = itemView.findViewById(R.id.view_line);
        }
    }
}
