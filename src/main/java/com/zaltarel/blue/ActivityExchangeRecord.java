/*
 * Shows a server-backed list of exchange records one page at a time. Pull-to-refresh reloads page
 * 1, and scrolling to the end fetches the next page. Refresh and load-more both set the shared
 * field page before calling request, and each successful reply overwrites page and total_page from
 * the server. A reply for page 1 clears the adapter before appending, so a refresh replaces the
 * rows while later pages extend them. Tapping a row opens its order detail by order id.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.ExchangeRecord;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.adapter.ExchangeRecordAdapter;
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

public class ActivityExchangeRecord extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.tv_no_result)
    TextView mTVNoResult;

    ExchangeRecordAdapter mAdapter;
    /**
     * page is the page to request next; total_page is the count the server reports. total_page
     * stays 0 until the first success, so load-more cannot fire before then.
     */
    private int page = 1, total_page;

    private VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_exchange_record;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes the success path clear the adapter instead of appending to
                // stale rows.
                page = 1;
                request();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(this, 8.0F)));
        mAdapter = new ExchangeRecordAdapter(this);
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExchangeRecord bean = mAdapter.getItem(position);
                // A null item is skipped, so a tap that maps to no record opens nothing.
                if (bean != null) {
                    start(new Intent(ActivityExchangeRecord.this, ActivityOrderDetail.class)
                            .putExtra("order_id", bean.getOrder_id()));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // Example: at page 2 of 3, reaching the end requests page 3; at page 3 of 3
                // nothing is requested.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });
        request();
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/exchange/history", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The pull indicator is stopped before the code is checked, so it also stops when
                // the server returns a nonzero code.
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<ExchangeRecord>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ExchangeRecord>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // The server's current_page replaces the locally incremented value, keeping
                    // the next load-more in step with what was actually returned.
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();
                    // Only a first-page reply clears the list. If that page is empty, the list
                    // area is hidden and the no-result text shown instead.
                    if (page == 1) {
                        mAdapter.clear();
                        if (DataUtils.listIsEmpty(jsonBean)) {
                            mFrameLayout.setVisibility(View.GONE);
                            mTVNoResult.setVisibility(View.VISIBLE);
                        }
                    }
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                // On failure, page and the shown rows are left as they were, so the same page can
                // be retried.
                super.onError(statusCode, throwable);
                mFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }
}
