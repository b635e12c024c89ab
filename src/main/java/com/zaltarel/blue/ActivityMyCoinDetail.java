/*
 * Lists the user's coin history page by page in a RecyclerView inside a pull-to-refresh frame. The
 * fields page and total_page are shared by the refresh handler, the scroll listener's load-more
 * hook and the request callbacks. A refresh resets page to 1 and a load-more advances it. The
 * callbacks then replace page with the server's current page, or step it back on failure. A first
 * page rebuilds the adapter contents, and later pages are appended.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.RuleBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.adapter.CoinDetailAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class ActivityMyCoinDetail extends BaseActivity {
	
	@Bind(id=R.id.rv_list)
	RecyclerView mRecyclerView;
	@Bind(id=R.id.layout_loading)
	LoadingLayout mLoadingLayout;
	@Bind(id=R.id.ptr_layout)
	PtrClassicFrameLayout mFrameLayout;
	
	CoinDetailAdapter mAdapter;
	VolleyUtils mHttp = new VolleyUtils();
	
	/**
	 * page holds the last page requested or received, starting at 1. total_page stays 0 until the
	 * first successful reply, so load-more does nothing before then.
	 */
	private int page = 1;
	private int total_page;
	
	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_my_coin_detail;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mAdapter = new CoinDetailAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		
		mFrameLayout.setLastUpdateTimeRelateObject(this);
		mFrameLayout.disableWhenHorizontalMove(true);
		mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				page = 1;
				request();
			}
		});
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
			@Override
			public void onLoadMore() {
				// Example: after page 2 of 5 is loaded, scrolling to the end requests page 3. At
				// page 5 of 5, nothing is sent.
				if(page < total_page){
					page++;
					request();
				}
			}
		});
		
		request();
		
	}
	
	private void request(){
		mHttp.get("http://api.service.example:6969/user/get/coin/log", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				mFrameLayout.refreshComplete();
				mLoadingLayout.loadComplete();
				JsonResult<ListBean<RuleBean>> jsonBean = JSON.parseObject(result.toString(),new TypeReference<JsonResult<ListBean<RuleBean>>>(){});
				if(jsonBean.getCode() == 0){
					// A first page clears the list and puts a null entry ahead of the items, so a
					// pull-to-refresh rebuilds the list rather than appending to it.
					if(page == 1){
						mAdapter.clear();
						mAdapter.add(null);
					}
					// The server's page numbers overwrite the local ones, so the next load-more
					// continues from the page that was actually returned.
					page = jsonBean.getExtra().getCurrent_page();
					total_page = jsonBean.getExtra().getTotal_page();
					mAdapter.addAll(jsonBean.getExtra().getItems());
				}else if(page > 1){
					// Stepping back after a rejected later page makes the next scroll retry the
					// same page. Because of the page > 1 test, page does not drop below 1 here.
					page--;
				}
			}
			
			@Override
			public void onError(int statusCode, Throwable throwable) {
				super.onError(statusCode, throwable);
				mFrameLayout.refreshComplete();
				// A network error follows the same rule as a rejected reply: the refresh indicator
				// stops and the page advance is undone.
				if(page > 1) page--;
			}

		});
	}

	@Override
	public Context getCls() {
		return this;
	}

}
