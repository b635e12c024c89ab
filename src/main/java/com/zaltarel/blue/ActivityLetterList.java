/*
 * Shows the user's conversations as a paged list that can be pulled to refresh and that loads
 * further pages on scroll. The shared fields page and total_page drive paging: refresh, resume and
 * load-more change page, and request() sends whatever value page holds at that moment. When a
 * response arrives, page and total_page are overwritten with the server's values. Tapping a row
 * opens the conversation detail screen. A long press asks for confirmation, then deletes the
 * conversation on the server and, only if the server answers code 0, removes it from the list and
 * from the local database.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LetterList;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.LetterListAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

/**
 * 信件列表
 *
 */
public class ActivityLetterList extends BaseActivity {
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(id = R.id.layout_loading)
    LoadingLayout mLoadingLayout;
    LetterListAdapter mAdapter;

    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Page number sent by request(); the value 1 means reload from the top, and a successful reply
     * then replaces the list instead of extending it.
     */
    private int page = 1;
    /**
     * Starts at 0, so load-more does nothing until a first successful response fills it in.
     */
    private int total_page;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_letter_list;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        Application.getInstance().getDaoMaster();
        mAdapter = new LetterListAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                LetterList bean = mAdapter.getItem(position);
                if (bean != null) {
                    // The detail screen receives the target's id as an int extra "target_id" and
                    // its nickname as "nick".
                    int target_id = bean.getTarget_id();
                    start(new Intent(ActivityLetterList.this, ActivityLetterDetail.class)
                            .putExtra("target_id", target_id)
                            .putExtra("nick", bean.getTarget().getNickname()));
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                final LetterList bean = mAdapter.getItem(position);
                new MaterialDialog.Builder(ActivityLetterList.this)
                        .content("您确定删除这条会话吗？").positiveText("确定").negativeText("取消").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        // Sends the row's dialogue_id; the dialog is dismissed before the request,
                        // so nothing on screen changes until the reply arrives.
                        mHttp.delete("http://api.chatapp.example:6969/user/dialogue"
                                , HttpUtil.makeUrlParams(HttpUtil.KV.make("dialogue_id", bean.getDialogue_id())), new RequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                        });
                                        // Only code 0 removes the row; any other code shows the
                                        // server's message and keeps the row in the list and in
                                        // the database.
                                        if (jsonBean.getCode() == 0) {
                                            mAdapter.remove(bean);
                                            // The local chat records, keyed by target and owner
                                            // id, are deleted on a background thread after the row
                                            // has already left the adapter.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DBHelper.getInstance().deleteChatList(bean.getTarget_id(), bean.getOwner_id());
                                                }
                                            }).start();
                                        } else {
                                            ViewUtils.error(jsonBean.getMsg());
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).build().show();

                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mFrameLayout.setLastUpdateTimeRelateObject(this);
        // Keeps horizontal swipes inside the list from starting a pull-to-refresh.
        mFrameLayout.disableWhenHorizontalMove(true);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1, so the success handler clears old rows
                // before adding new ones.
                page = 1;
                request();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // Example: with page 2 and total_page 3, the next scroll to the end requests page
                // 3; after that, page equals total_page and further scrolls send nothing.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });
    }

    /**
     * Fetches the page held in page; success stops the refresh animation, hides the loading view
     * and, for code 0, merges the reply into the adapter. Other codes only stop the animations.
     */
    private void request() {
        mHttp.get("http://api.chatapp.example:6969/user/dialogue",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        mFrameLayout.refreshComplete();
                        //页面加载完毕隐藏进度
                        mLoadingLayout.loadComplete();
                        JsonResult<ListBean<LetterList>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<LetterList>>>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            // Clearing only for page 1 lets later pages append while a refresh
                            // replaces the whole list.
                            if (page == 1) mAdapter.clear();
                            // The server's current_page is adopted as the local page, so later
                            // load-more steps count from what the server actually returned.
                            page = jsonBean.getExtra().getCurrent_page();
                            total_page = jsonBean.getExtra().getTotal_page();
                            mAdapter.addAll(jsonBean.getExtra().getItems());
                        }
                    }

                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        super.onError(statusCode, throwable);
                        // On error the refresh animation stops and a failed later page is rolled
                        // back, so the next scroll asks for it again. The loading layout stays as
                        // it is.
                        mFrameLayout.refreshComplete();
                        if (page > 1) page--;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, and reloads from page 1.
        page = 1;
        request();
    }

    @Override
    public Context getCls() {
        return this;
    }
}
