/*
 * Builds an activity feed where each row shows the action text, the sender, the time since
 * creation and, for comment or reply entries only, a message with a type icon. Anonymous entries
 * show a local placeholder avatar and a fixed anonymous nickname with no gender icon in place of
 * the sender. Tapping a row's container passes the context with the entry's type and target to
 * Util.dynamicJump.
 */
package com.zaltarel.blue.framework.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.DynamicList;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.Util;
import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicListAdapter extends RecyclerAdapter<DynamicList, DynamicListAdapter.ViewHolder> {


    /**
     * Kept for the click handler, which passes it to Util.dynamicJump.
     */
    private Context mContext;

    public DynamicListAdapter(Context context) {

        mContext = context;
    }

    @Override
    public DynamicListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_view_dynamic_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DynamicList bean = getItem(position);
        if (bean != null) {
            // The action label is looked up from the entry's type code through
            // Constant.DynamicType, and the date is rendered by Util.getPeriodStr.
            holder.mTVAction.setText(Constant.DynamicType.getText(bean.getDynamic_type()));
            holder.mTVMsg.setText(bean.getDynamic_content());
            holder.mTVDate.setText(Util.getPeriodStr(bean.getCreate_date()));
            // Status 1 marks an anonymous entry; from_user is not read on that branch.
            if(bean.getUser_anonymous_status() == 1){
                holder.mIVHeader.setImageURI(Uri.parse("res://drawable/" + R.drawable.ic_anonymous_header));
                holder.mTVNick.setText("匿名用户");
                // Clears any gender icon a recycled row may still carry.
                holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
                // Only a non-null avatar with a non-empty URL is loaded. Otherwise the image view
                // is cleared back to its placeholder. from_user must be non-null on this branch.
                if(bean.getFrom_user().getAvatar() != null && !TextUtils.isEmpty(bean.getFrom_user().getAvatar().getThumbnail_url())){
                    holder.mIVHeader.setImageURI(Uri.parse(bean.getFrom_user().getAvatar().getThumbnail_url()));
                }else{
                    holder.mIVHeader.setImageURI(null);
                }
                holder.mTVNick.setText(Util.convertNick(bean.getFrom_user().getNickname()));
                // Gender 1 shows the man icon; every other value, including unset, shows the women
                // icon.
                if(bean.getFrom_user().getGender() == 1){
                    holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_man, 0);
                }else{
                    holder.mTVNick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gender_women, 0);
                }
            }
            // Visibility is set on every branch because rows are recycled; all types other than
            // comment and reply hide the message.
            if(bean.getDynamic_type() == Constant.DynamicType.Comment.getValue()){
                holder.mTVMsg.setVisibility(View.VISIBLE);
                holder.mTVMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dynamic_comment, 0, 0, 0);
            }else if(bean.getDynamic_type() == Constant.DynamicType.Reply.getValue()){
                holder.mTVMsg.setVisibility(View.VISIBLE);
                holder.mTVMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dynamic_reply, 0, 0, 0);
            }else{
                holder.mTVMsg.setVisibility(View.GONE);
            }
            // The listener sits on the container rather than the whole item view and captures this
            // bind's bean; the last argument to dynamicJump is null.
            holder.mLLContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.dynamicJump(mContext,bean.getDynamic_type(),bean.getTarget(),null);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTVMsg;
        TextView mTVDate;
        TextView mTVAction;
        TextView mTVNick;
        SimpleDraweeView mIVHeader;
        LinearLayout mLLContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mTVMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            mTVDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTVAction = (TextView) itemView.findViewById(R.id.tv_action);
            mTVNick = (TextView) itemView.findViewById(R.id.tv_nick);
            mIVHeader = (SimpleDraweeView) itemView.findViewById(R.id.iv_header);
            mLLContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }
}
