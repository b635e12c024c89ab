/*
 * Builds each row in code as a full-width TextView with 12dp padding and 15sp text, so it needs no
 * layout file; it binds the suggestion string and reports taps through the inherited item click
 * listener.
 */
package com.zaltarel.blue.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Util;

/**
 * Keyword suggestions of the toy search: one text row per suggestion; a tap goes to the item
 * listener.
 */
public class ToysSearchAdapter extends RecyclerAdapter<String, ToysSearchAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = Util.dip2px(parent.getContext(), 12);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(parent.getResources().getColor(R.color.fontColor));
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTVKeyword.setText(getItem(position));
    }

    /**
     * Not static, so the click handler can reach the adapter's mItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTVKeyword;

        public ViewHolder(View itemView) {
            super(itemView);
            mTVKeyword = (TextView) itemView;
            // Set once per holder; the position is read at click time because a holder is rebound
            // to other rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getLayoutPosition gives the row as drawn, which can differ from the
                        // adapter position while an update is pending.
                        mItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
