/*
 * Lists videos for one toy, identified by the "toy_id" extra, in a pull-to-refresh list that loads
 * further pages on scroll; tapping a video opens ActivityPostDetail with its post id. Both the
 * refresh handler and onLoadMore go through request, which reads the shared page and toy_id
 * fields. The reply callback then overwrites page and total_page. The first load is started by
 * autoRefresh at the end of setup, once the adapter and listeners are in place.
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
import com.zaltarel.bean.VideoList;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.VideoAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class ActivityToysVideo extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    VideoAdapter mAdapter;
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;

    private int page = 1;
    private int total_page;
    private int toy_id;

    VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_toys_video;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {

        // Falls back to 0 when the extra is absent, and 0 is then sent as the toy_id parameter.
        toy_id = getIntent().getIntExtra("toy_id", 0);

        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.disableWhenHorizontalMove(true);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh always restarts at page 1, so the reply clears the adapter before
                // adding items.
                page = 1;
                request();
            }
        });

        mAdapter = new VideoAdapter();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(
                Util.dip2px(this, 10), Util.dip2px(this, 10)));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VideoList bean = mAdapter.getItem(position);
                start(new Intent(ActivityToysVideo.this, ActivityPostDetail.class)
                        .putExtra("id", bean.getPost_id()));
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(
                Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // total_page stays 0 until a reply with code 0 arrives, so load-more requests
                // nothing before then.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });

        // autoRefresh starts the pull-to-refresh cycle, which reaches onRefreshBegin above and
        // issues the page-1 request.
        mFrameLayout.autoRefresh();
    }

    private void request() {
        mHttp.get("http://api.toyshop.example:6969/toy/video",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("toy_id", toy_id),
                        HttpUtil.KV.make("page", page)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The refresh indicator is stopped before parsing, so it ends even when
                        // the reply carries a non-zero code and nothing is added.
                        mFrameLayout.refreshComplete();
                        JsonResult<ListBean<VideoList>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<ListBean<VideoList>>>() {
                                });
                        // Only code 0 updates the paging fields and the list; any other code
                        // leaves both untouched.
                        if (jsonBean.getCode() == 0) {
                            page = jsonBean.getExtra().getCurrent_page();
                            total_page = jsonBean.getExtra().getTotal_page();
                            if (page == 1)
                                mAdapter.clear();
                            mAdapter.addAll(jsonBean.getExtra().getItems());
                        }
                    }

                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        super.onError(statusCode, throwable);
                        // refreshComplete runs on failure too, so a failed refresh does not leave
                        // the indicator showing. Example: a failed request for page 3 drops page
                        // to 2, and the next load-more's increment makes it 3 again.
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
