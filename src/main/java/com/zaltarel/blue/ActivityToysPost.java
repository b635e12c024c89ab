/*
 * Shows a paged list of posts for one toy, where the intent's type extra picks the endpoint: 1
 * loads user reviews and any other value loads posts. Pull-to-refresh sets page back to 1 and
 * fetches it, and scrolling near the end moves page forward and fetches while it stays within
 * total_page. Each reply sets page and total_page from the server, clears the list when it is page
 * 1, and appends the items. The first load comes from autoRefresh, so it goes through the same
 * refresh path.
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
import com.zaltarel.bean.Post;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.PostAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

//玩家体验、怎么玩
public class ActivityToysPost extends BaseActivity {

    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    VolleyUtils mHttp = new VolleyUtils();
    PostAdapter mAdapter;
    /**
     * page counts from 1 and is shared by refresh, load-more and the reply handler; total_page is
     * 0 until the first reply, so load-more before then fetches nothing.
     */
    private int page = 1;
    private int total_page;

    private String link;

    /**
     * toy_id defaults to 0 when the intent has no extra.
     */
    private int toy_id;
    private int type;//1:玩家体验 2:怎么玩

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_toys_post;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        toy_id = getIntent().getIntExtra("toy_id", 0);
        type = getIntent().getIntExtra("type", 0);

        // Any type other than 1, including a missing extra (0), uses the post endpoint.
        if (type == 1) {
            link = "http://api.toyshop.example:6969/toy/ceping";
            setTitle("用户测评");
        } else {
            link = "http://api.toyshop.example:6969/toy/post";
            setTitle("看看达人怎么玩");
        }

        mFrameLayout.setLastUpdateTimeRelateObject(this);
        // Pull gestures are ignored while the finger is moving sideways.
        mFrameLayout.disableWhenHorizontalMove(true);
        //监听刷新的操作
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                request();
            }
        });

        mAdapter = new PostAdapter(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(this, 10), Util.dip2px(this, 10)));
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<Post>() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item is skipped; otherwise the post id opens the detail screen.
                final Post bean = mAdapter.getItem(position);
                if (bean != null) {
                    start(new Intent(ActivityToysPost.this, ActivityPostDetail.class).putExtra("id", bean.getPost_id()));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        //上拉加载更多
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // The pre-increment checks the next page, e.g. page 2 of 3 asks for 3, and the
                // next scroll gives 4, which sends nothing until a refresh sets page back to 1.
                if (++page <= total_page) {
                    request();
                }
            }
        });

        // autoRefresh runs onRefreshBegin, so the first load sets page to 1 and calls request like
        // a manual refresh.
        mFrameLayout.autoRefresh();
    }

    private void request() {
        // Sends toy_id and page as URL parameters to the endpoint chosen in onViewDidLoad.
        mHttp.get(link, HttpUtil.makeUrlParams(HttpUtil.KV.make("toy_id", toy_id), HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The refresh spinner stops before parsing, so it stops whatever code comes back.
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // page is taken from the server's current_page, so the local counter follows
                    // the server.
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();

                    // Page 1 means a fresh list, so old items are removed before the new ones are
                    // added.
                    if (page == 1) {
                        mAdapter.clear();
                    }

                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                // The spinner also stops when the request fails.
                mFrameLayout.refreshComplete();
                // The failed page is asked for again by the next load-more.
                page--;
            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }
}
