/*
 * Shows circles with icon, name, slogan and post count, plus a button whose icon switches between
 * exit and join according to follow state. Tapping the button hands the bound Circle to the
 * Callback, and tapping elsewhere on the row goes to the inherited item click listener with the
 * row's layout position. The adapter does not change the follow state itself; a different icon
 * appears only after the item is rebound.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarel.bean.Circle;
import com.zaltarel.blue.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CircleAdapter extends RecyclerAdapter<Circle,CircleAdapter.ViewHolder> {

    /**
     * Receives the circle whose join/exit button was tapped; it must be non-null because the click
     * handler calls it directly.
     */
    public interface Callback{
        void like(Circle bean);
    }
    private Context mContext;
    private CircleAdapter.Callback mCallback;

    public CircleAdapter(Context context,Callback callback){

        mContext = context;
        mCallback = callback;
    }
    @Override
    public CircleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_view_circle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Circle bean =  getItem(position);
        // Logo and thumbnail URL must be present. The post count is turned into text so setText
        // does not treat the number as a resource id.
        holder.mIVIcon.setImageURI(Uri.parse(bean.getLogo().getThumbnail_url()));
        holder.mTVTitle.setText(bean.getName());
        holder.mTVDes.setText(bean.getSlogan());
        holder.mTVPostCount.setText(String.valueOf(bean.getPost_count()));
        // Only a value of exactly 1 selects the exit icon; 0 or any other value selects join.
        if(bean.getIs_follow_circle() == 1){
            holder.mIVJoin.setImageResource(R.drawable.ic_exit_circle);
        }else{
            holder.mIVJoin.setImageResource(R.drawable.ic_join_circle);
        }
        // A new listener per bind captures this position's bean and replaces the one from the
        // holder's previous use.
        holder.mIVJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.like(bean);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView mIVIcon;
        TextView mTVTitle;
        TextView mTVDes;
        TextView mTVPostCount;
        ImageView mIVJoin;

        public ViewHolder(View itemView) {
            super(itemView);

            // Wired once per holder; getLayoutPosition is read at click time, so the reported
            // position stays correct after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemClickListener != null){
                        mItemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });


            mIVIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            mTVTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTVDes = (TextView) itemView.findViewById(R.id.tv_des);
            mTVPostCount = (TextView) itemView.findViewById(R.id.tv_post_count);
            mIVJoin = (ImageView) itemView.findViewById(R.id.tv_join);
        }
    }
}
