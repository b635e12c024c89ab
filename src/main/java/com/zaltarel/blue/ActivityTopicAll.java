/*
 * Shows the paged list of hot topic tags in a pull-to-refresh RecyclerView; tapping a row opens
 * ActivityTopicList for that row's post_tag_id. The refresh handler, the scroll listener's
 * load-more hook and the request callback share the page and total_page fields. A refresh resets
 * page to 1, and load-more advances page only while it is below total_page. A successful response
 * overwrites both fields from the server and clears the list when page 1 arrives, while an error
 * undoes a load-more step.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.TopicItem;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.TopicAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class ActivityTopicAll extends BaseActivity {
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    TopicAdapter mAdapter;

    /**
     * The page last requested or loaded; the server's current_page replaces it after each
     * successful response.
     */
    private int page = 1;
    /**
     * Stays 0 until the first successful response, so load-more does nothing before then.
     */
    private int total_page;

    private VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_topic_all;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes the response clear the adapter instead of appending.
                page = 1;
                request();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerDecoration(this, Util.dip2px(this, 15)));
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(
                Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // For example, with page 2 and total_page 3 this requests page 3; once page
                // reaches 3, further scrolling sends nothing.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });
        mAdapter = new TopicAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TopicItem bean = mAdapter.getItem(position);
                // Rows whose item comes back null open nothing.
                if (bean != null) {
                    start(new Intent(ActivityTopicAll.this, ActivityTopicList.class).putExtra("post_tag_id", bean.getPost_tag_id()));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Initial load, with page still 1.
        request();
    }

    private void request() {
        mHttp.get("http://api.dating-app.example:6969/post/tag/hot", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)),
                new RequestCallback() {
                    @Override
                    public void onSuccess(org.json.JSONObject result) {
                        // Ends the refresh animation before parsing, so it also stops when the
                        // response code is not 0.
                        mFrameLayout.refreshComplete();
                        JsonResult<ListBean<TopicItem>> jsonBean = JSON.parseObject(result
                                .toString(), new TypeReference<JsonResult<ListBean<TopicItem>>>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            // The page number is taken from the server rather than from the number
                            // that was requested.
                            page = jsonBean.getExtra().getCurrent_page();
                            total_page = jsonBean.getExtra().getTotal_page();
                            // Page 1 replaces the list, and later pages are appended to it.
                            if (page == 1) {
                                mAdapter.clear();
                            }
                            mAdapter.addAll(jsonBean.getExtra().getItems());
                        }
                    }

                    @Override
                    public void onError(int code, Throwable throwable) {
                        super.onError(code, throwable);
                        mFrameLayout.refreshComplete();
                        // Steps back from a failed load-more so the next scroll retries the same
                        // page; a failure on page 1 leaves page at 1.
                        if (page > 1) page--;
                    }
                });
    }

    @Override
    public Context getCls() {
        return this;
    }
}
