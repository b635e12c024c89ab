/*
 * Runs a one-to-one chat with the user whose id is passed as target_id. On start it loads local
 * history into the list first, then the server's messages. Scrolling to the top pages older rows
 * in from the local database, ten at a time. Sent messages are posted to the server; a success is
 * stored with the server's id and date. A network failure is stored with send_status 1, and the
 * adapter's re_send callback reposts such a message and marks it sent. An optional toy card from
 * the intent lets the user send a link message, and touches outside the input close an open
 * keyboard.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LetterDetail;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.ToysDetail;
import com.zaltarel.bean.User;
import com.zaltarel.blue.db.ChatDetail;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.LetterDetailAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.KeyboardLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stkj.xtools.Bind;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLetterDetail extends BaseActivity {

    VolleyUtils mHttp = new VolleyUtils();
    LetterDetailAdapter mAdapter;
    View mHeaderView;
    ToysDetail mToys;
    /**
     * Id of the other chat user, 0 if the extra is missing. It is posted as to_user_id and used as
     * the key for database queries.
     */
    int target_id;
    private int total_page;
    /**
     * Paging state. request() sets both values from the server reply, and onTopLoadMore increments
     * page before each older local load.
     */
    private int page = 1;
    /**
     * The other user's nickname. It is shown as the title through Util.convertNick and pre-filled
     * as the current value in the remark editor.
     */
    String nick = "";

    @Bind(id = R.id.layout_loading)
    KeyboardLayout mLoadingLayout;

    @Bind(id = R.id.rv_list)
    BaseRecyclerView mRecyclerView;

    @Bind(id = R.id.et_content)
    EditText mETContent;

    @Bind(id = R.id.tv_send, onClick = "click")
    TextView mBtnSend;

    @Bind(id = R.id.ll_toys_info)
    LinearLayout mLLToysInfo;

    @Bind(id = R.id.tv_toys_title)
    TextView mTVToysTitle;

    @Bind(id = R.id.tv_toys_price)
    TextView mTVToysPrice;

    @Bind(id = R.id.tv_send_link, onClick = "click")
    TextView mTVSendLink;

    @Bind(id = R.id.iv_toys_pic)
    SimpleDraweeView mIVToysPic;

    Dialog mDialog;
    /**
     * Built only when the server answers a send with code 11001. Its own buttons dismiss it.
     */
    Dialog mLowCoinDialog;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_letter_detail;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        target_id = getIntent().getIntExtra("target_id", 0);
        nick = getIntent().getStringExtra("nick");
        // The toy card shows only when is_show_header is true. In that case the "toys" extra must
        // be a ToysDetail with a logo, because its fields are read without checks.
        if (getIntent().getBooleanExtra("is_show_header", false)) {
            mToys = (ToysDetail) getIntent().getSerializableExtra("toys");
            mLLToysInfo.setVisibility(View.VISIBLE);
            mTVToysTitle.setText(mToys.getTitle());
            mTVToysPrice.setText("" + mToys.getPrice());
            mIVToysPic.setImageURI(Uri.parse(mToys.getLogo().getThumbnail_url()));
        }
        setTitle(Util.convertNick(nick));
        // The adapter calls re_send for a stored message. It reposts the text as type 0; on code 0
        // it copies the server date and id, sets send_status 0, updates the database row, then
        // removes and re-adds the item to move it to the end of the list.
        mAdapter = new LetterDetailAdapter(this, new LetterDetailAdapter.Callback() {
            @Override
            public void re_send(final ChatDetail item) {
                mHttp.post("http://api.chat.example:6969/user/message", HttpUtil.makeJson(
                        HttpUtil.KV.make("type", 0),
                        HttpUtil.KV.make("to_user_id", target_id),
                        HttpUtil.KV.make("message_content", item.getText())
                ), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<SingleBean<LetterDetail>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<LetterDetail>>>() {
                                });
                        if (jsonBean.getCode() == 0) {
                            LetterDetail detail = jsonBean.getExtra().getItem();
                            item.setCreate_date(detail.getSend_date());
                            item.setMsg_id(detail.getMessage_id());
                            item.setSend_status(0);
                            DBHelper.getInstance().updateChat(item);
                            mAdapter.remove(item);
                            mAdapter.add(item);
                            // The balance warning is optional. org.json throws JSONException when
                            // "extra", "balance" or "warning" is missing, and that exception is
                            // caught so the send result still stands.
                            try {
                                JSONObject balance = result.getJSONObject("extra").getJSONObject("balance");
                                if (balance != null) {
                                    String msg = balance.getString("warning");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ViewUtils.info(msg);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                });
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onTopLoadMore() {
                // The loading header is added only once; requestLocal removes it again when the
                // rows arrive.
                if (mRecyclerView.getHeaderViewsCount() == 0) {
                    mRecyclerView.addHeaderView(mHeaderView);
                    mAdapter.notifyDataSetChanged();
                }
                page++;
                // Bound for the next older page: the msg id of the top item, or 0 when the list is
                // empty, which is the same bound the first load uses. With a top item whose id is
                // 120, requestLocal(120) asks for up to 10 rows with that bound.
                long maxId = 0;
                if (mAdapter.getItemCount() > 0) {
                    maxId = mAdapter.getItem(0).getMsg_id();
                }
                requestLocal(maxId);
            }
        });
        // Inflated here, while onTopLoadMore only runs on a later scroll, so the header exists by
        // the time it is added.
        mHeaderView = View.inflate(this, R.layout.layout_top_loading, null);
        mLoadingLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Saves the keyboard state for dispatchTouchEvent. When the keyboard opens, a very
                // large index is used to scroll toward the newest message.
                mKeyStatus = state;
                if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                    mRecyclerView.smoothScrollToPosition(99999);
                }
            }
        });
        // click casts mBtnSend's tag to boolean, so a Boolean tag must be present before the first
        // tap. The watcher below switches the button on for non-empty text and off for empty text.
        ViewUtils.setButtonDisable(mBtnSend);
        mETContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ViewUtils.setButtonEnable(mBtnSend);
                } else {
                    ViewUtils.setButtonDisable(mBtnSend);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Local rows load first because requestLocal inserts at index 0, while request appends
        // server rows at the end.
        requestLocal(0);
        request();
    }

    int mKeyStatus;

    /**
     * Reads up to 10 rows for this chat and the current user, bounded by maxId, and puts them in
     * front of the list. On the first load (maxId 0) with 10 rows it scrolls to position 9, the
     * newest row. On later loads it scrolls to position list.size(), which is the item that was on
     * top before, so the view does not jump.
     */
    private void requestLocal(long maxId) {
        List<ChatDetail> list = DBHelper.getInstance().findChatList(target_id, Preference.getUser().getUser_id(), maxId, 10);
        // These steps run even when the query returns null, so the loading state and the top
        // header are always cleared.
        mLoadingLayout.loadComplete();
        if (mRecyclerView.getHeaderViewsCount() > 0) {
            mRecyclerView.removeHeaderView(mHeaderView);
        }
        if (list != null) {
            mAdapter.addAll(0, list);
            if (maxId == 0) {
                mRecyclerView.scrollToPosition(list.size() - 1);
            } else {
                mRecyclerView.scrollToPosition(list.size());
            }
        }
    }

    /**
     * Fetches page 1 with per_page 1000 for target_id and appends the items after the local
     * history. On page 1 it scrolls to the last item. The items are also written to the database.
     */
    private void request() {
        mHttp.get("http://api.chat.example:6969/user/message", HttpUtil.makeUrlParams(
                HttpUtil.KV.make("target_id", target_id),
                HttpUtil.KV.make("read_status", 0),
                HttpUtil.KV.make("page", 1),
                HttpUtil.KV.make("per_page", 1000)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<LetterDetail>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<LetterDetail>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                    if (!DataUtils.listIsEmpty(jsonBean)) {
                        page = jsonBean.getExtra().getCurrent_page();
                        total_page = jsonBean.getExtra().getTotal_page();
                        final List<ChatDetail> listChat = DataUtils.toChatDetail(jsonBean.getExtra().getItems());
                        mAdapter.addAll(listChat);
                        if (page == 1) {
                            mRecyclerView.scrollToPosition(jsonBean.getExtra().getItems().size() - 1);
                        } else {
                            mRecyclerView.scrollToPosition(jsonBean.getExtra().getItems().size());
                        }
                        // The database insert runs on its own thread so the callback does not
                        // block on disk work.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DBHelper.getInstance().addChatList(listChat);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
            }
        });
    }

    /**
     * tv_send_link sends the toy. tv_send sends the typed text as type 0, but only when the
     * button's tag is true and the text is not empty.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_send_link:
                if (mToys != null) {

                }
                // A link message carries the toy title as text, type 11, jump_type 12 and the toy
                // id as jump_id.
                send(mToys.getTitle(), 11, 12, mToys.getToy_id());
                break;
            case R.id.tv_send:
                String text = mETContent.getText().toString();
                if ((boolean) mBtnSend.getTag()) {
                    if (TextUtils.isEmpty(text)) {
                        ViewUtils.error("内容不能为空");
                        return;
                    }
                    send(text, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * The input is cleared and the keyboard closed before the reply arrives, so the text survives
     * only in the captured parameter. target_id is copied into t_id so the saved message keeps the
     * chat it was sent in.
     */
    private void send(final String text, final int type, final int jump_type, final long jump_id) {
        mETContent.setText("");
        ScreenUtils.closeSoftKeyboard(this);
        final int t_id = target_id;
        mHttp.post("http://api.chat.example:6969/user/message", HttpUtil.makeJson(
                HttpUtil.KV.make("type", type),
                HttpUtil.KV.make("to_user_id", target_id),
                HttpUtil.KV.make("message_content", text),
                HttpUtil.KV.make("jump_type", jump_type),
                HttpUtil.KV.make("jump_id", jump_id)
        ), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<LetterDetail>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<SingleBean<LetterDetail>>>() {
                        });
                // On code 0 the message is built locally from the current user plus the server's
                // id and date, with action_type 1 and send_status 0, and saved in the background.
                if (jsonBean.getCode() == 0) {
                    final ChatDetail item = new ChatDetail();
                    User user = Preference.getUser();
                    item.setUser_id(user.getUser_id());
                    item.setFace(user.getAvatar().getThumbnail_url());
                    LetterDetail detail = jsonBean.getExtra().getItem();
                    item.setCreate_date(detail.getSend_date());
                    item.setMsg_id(detail.getMessage_id());
                    item.setTarget_id(t_id);
                    item.setText(text);
                    item.setMsg_type(type);
                    item.setAction_type(1);
                    item.setSend_status(0);
                    item.setRedirect(jump_type);
                    item.setResource_id(jump_id);

                    mAdapter.add(item);
                    mRecyclerView.smoothScrollToPosition(99999);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DBHelper.getInstance().addChat(item);
                        }
                    }).start();
                    try {
                        JSONObject balance = result.getJSONObject("extra").getJSONObject("balance");
                        if (balance != null) {
                            String msg = balance.getString("warning");
                            if (!TextUtils.isEmpty(msg)) {
                                ViewUtils.info(msg);
                            }
                        }
                    } catch (JSONException e) {
                    }
                } else if (jsonBean.getCode() == 11001) {
                    View view = View.inflate(ActivityLetterDetail.this, R.layout.dialog_no_coin, null);
                    TextView ok = (TextView) view.findViewById(R.id.tv_ok);
                    TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLowCoinDialog.dismiss();
                            start(new Intent(ActivityLetterDetail.this, ActivityMyCoin.class));
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLowCoinDialog.dismiss();
                        }
                    });
                    mLowCoinDialog = ViewUtils.makeDialog(ActivityLetterDetail.this, view);
                    mLowCoinDialog.show();
                } else if (jsonBean.getCode() == 11003) {
                    ViewUtils.makeConfirm(ActivityLetterDetail.this, jsonBean.getMsg(), null, "好的", "查看规则", new ViewUtils.ButtonCallback() {
                        @Override
                        public void onPositive(Dialog d) {
                            finish();
                        }

                        @Override
                        public void onNegative(Dialog d) {
                            start(new Intent(ActivityLetterDetail.this, ActivityMyLevel.class));
                        }
                    }).show();
                } else {
                    ViewUtils.error(jsonBean.getMsg());
                }
            }

            // When sending fails, the message is still shown and stored, with send_status 1 and
            // the current time, so re_send can retry it. With no server id, msg_id is copied from
            // the last item in the list, or is 0 when the list is empty.
            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                final ChatDetail item = new ChatDetail();
                User user = Preference.getUser();
                item.setUser_id(user.getUser_id());
                item.setFace(user.getAvatar().getThumbnail_url());
                item.setCreate_date(DataUtils.dateFormat(new Date()));
                item.setMsg_id(mAdapter.getItemCount() > 0 ? mAdapter.getItem(mAdapter.getItemCount() - 1).getMsg_id() : 0L);
                item.setTarget_id(t_id);
                item.setText(text);
                item.setMsg_type(type);
                item.setAction_type(1);
                item.setSend_status(1);
                item.setRedirect(jump_type);
                item.setResource_id(jump_id);
                mAdapter.add(item);
                DBHelper.getInstance().addChat(item);
            }
        });
    }

    /**
     * Request code 10003 matches the remark editor started from clickListener. On RESULT_OK the
     * returned content is posted as the remark for target_id, and the reply is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 10003) {
                String content = data.getStringExtra("content");
                mHttp.post("http://api.chat.example:6969/user/remark", HttpUtil.makeJson(
                                HttpUtil.KV.make("user_id", target_id),
                                HttpUtil.KV.make("remark", content)
                        ), new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {

                            }
                        }
                );
            }
        }
    }

    /**
     * Handles the menu items tv1 to tv3. It dismisses mDialog first when it is set. tv1 opens the
     * remark editor for a result; tv2 and tv3 only show a toast.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.tv1:
                    startForResult(new Intent(ActivityLetterDetail.this, ActivityUpdatePersonInfo2.class)
                            .putExtra("title", "备注").putExtra("content", nick), 10003);
                    break;
                case R.id.tv2:
                    Util.toast("加入黑名单");
                    break;
                case R.id.tv3:
                    Util.toast("清空聊天记录");
                    break;
            }
        }
    };

    /**
     * On ACTION_DOWN, while the keyboard is shown and the touch falls outside the focused
     * EditText, the keyboard is closed. Returning true consumes that touch so it does not reach
     * the view beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev) && mKeyStatus == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                ScreenUtils.closeSoftKeyboard(this);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch y lies outside its
     * window-based top and bottom. For example, with top 1700 and height 100, y 1750 keeps the
     * keyboard open, while y 900 or exactly 1700 closes it.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public Context getCls() {
        return this;
    }
}
