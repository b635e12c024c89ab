/*
 * Binds the chat messages of one conversation, using each message's action type as the view type
 * to pick the right-hand or left-hand bubble layout. Binding compares each message with the one
 * before it to decide whether a time header is shown. It also styles the text by message type and
 * wires the avatar, link and resend taps. Resend requests go to the Callback, and link taps go
 * through Util.jump.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarel.blue.ActivityOtherInfo;
import com.zaltarel.blue.R;
import com.zaltarel.blue.db.ChatDetail;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class LetterDetailAdapter extends RecyclerAdapter<ChatDetail, LetterDetailAdapter.ViewHolder> {

    /**
     * Cast to Activity when an avatar is tapped, so it has to be an Activity.
     */
    private Context mContext;
    private Callback mCallback;
    /**
     * Threshold for time headers, compared with the DataUtils.diffDate result for each pair of
     * consecutive messages.
     */
    private int diff = 5;
    private int user_id= Preference.getUser().getUser_id();

    public LetterDetailAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Action type 1 selects the right-hand layout; every other action type uses the left-hand
        // one.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_letter_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_letter_left, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ChatDetail bean = getItem(position);
        // The first message has no predecessor, so it always shows its time header.
        ChatDetail prev_bean=null;
        if (position >0)
        {
            prev_bean=getItem(position-1);
        }
        if (bean != null) {
            if (prev_bean != null)
            {
                String prev_date=prev_bean.getCreate_date();
                long diffMinute= DataUtils.diffDate(prev_date,bean.getCreate_date());

                // A gap of 5 or less hides the header and a gap of 6 shows it, so a run of close
                // messages shares one time. Both branches set the visibility because holders are
                // recycled.
                if (diffMinute  <= diff) {
                    holder.mTVDate.setVisibility(View.GONE);
                } else {
                    holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));
                    holder.mTVDate.setVisibility(View.VISIBLE);
                }

            }else {
                holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));
                holder.mTVDate.setVisibility(View.VISIBLE);
            }

            holder.mIVHeader.setImageURI(Uri.parse(bean.getFace()));
            holder.mIVHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only avatars on action type 2 messages open a profile, for target_id; taps
                    // on other avatars do nothing.
                    if (bean.getAction_type() == 2) {
                        ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityOtherInfo.class)
                                .putExtra("user_id", bean.getTarget_id()));
                    }
                }
            });
            holder.mTVMessage.setText(bean.getText());
            // msg_type 11 is drawn as an underlined link that jumps by redirect and resource_id.
            // msg_type 0 is colored by side: white for action type 1, text_color otherwise.
            // A recycled holder drops the link's underline and click first.
            holder.mTVMessage.setPaintFlags(holder.mTVMessage.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.mTVMessage.setOnClickListener(null);
            if (bean.getMsg_type()==11)
            {
                // setFlags replaces the whole flag set, so only underline and anti-aliasing are on
                // for link messages.
                holder.mTVMessage.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
                holder.mTVMessage.setTextColor(mContext.getResources().getColor(R.color.ad_text));
                holder.mTVMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.jump(mContext,bean.getRedirect(),bean.getResource_id(),null);
                    }
                });
            } else if (bean.getMsg_type()==0) {
                if (bean.getAction_type()==1) {
                    holder.mTVMessage.setTextColor(mContext.getResources().getColor(R.color.white));
                }else {
                    holder.mTVMessage.setTextColor(mContext.getResources().getColor(R.color.text_color));
                }
            }

            // Send status 1 shows the resend icon, and a tap on it hands this message to the
            // Callback if one is set.
            if (bean.getSend_status() == 1) {
                holder.mIVReSend.setVisibility(View.VISIBLE);
                holder.mIVReSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.re_send(bean);
                        }
                    }
                });
            } else {
                holder.mIVReSend.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        ChatDetail bean = getItem(position);
        return bean.getAction_type();
    }


    /**
     * Implemented by the host to send the given message again.
     */
    public interface Callback {
        void re_send(ChatDetail bean);
    }

    /**
     * Looks up the same four ids in both bubble layouts, once per inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVDate, mTVMessage;
        SimpleDraweeView mIVHeader;
        ImageView mIVReSend;

        public ViewHolder(View itemView) {
            super(itemView);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mIVHeader = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            mTVMessage = (TextView) itemView.findViewById(R.id.tv_message);
            mIVReSend = (ImageView) itemView.findViewById(R.id.iv_re_send);

        }
    }
}
