/*
 * Shows the user's orders as a paged list with pull-to-refresh and loading of further pages on
 * scroll, and lets each order be deleted or cancelled after a confirm dialog. request() fetches
 * the page held in page; a successful response overwrites page and total_page with the server's
 * values, and page 1 clears the adapter before items are appended. Delete removes the item and
 * switches to the no-result text when the list becomes empty, while cancel only marks the item
 * closed locally. The static cancel_order_id lets the detail screen report a cancellation, which
 * onResume applies to the matching item before resetting it to zero.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.MyOrderList;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.MyOrderAdapter;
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

public class ActivityMyOrder extends BaseActivity {
	@Bind(id = R.id.ptr_layout)
	PtrClassicFrameLayout mFrameLayout;
	@Bind(id = R.id.rv_list)
	RecyclerView mRecyclerView;
	@Bind(id = R.id.tv_no_result)
	TextView mTVNoResult;
	/**
	 * Holds the loaded orders: request() clears and appends, delete removes, and cancel and
	 * onResume change item status in place.
	 */
	MyOrderAdapter mAdapter;

	private VolleyUtils mHttp = new VolleyUtils();
	/**
	 * Page to request next: reset to 1 on pull refresh, incremented by onLoadMore, and replaced by
	 * the server's current_page on each successful response.
	 */
	private int page = 1;
	/**
	 * Stays 0 until the first successful response, so onLoadMore cannot fire an extra request
	 * before the first page arrives (1 < 0 is false).
	 */
	private int total_page;

	/**
	 * Written by ActivityMyOrderDetail after it closes an order and read here in onResume; 0 means
	 * no pending cancellation.
	 */
	public static long cancel_order_id = 0;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_my_order;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mFrameLayout.setLastUpdateTimeRelateObject(this);
		mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 1 makes the response take the page == 1 branch, which clears the
				// old items instead of appending duplicates.
				page = 1;
				request();
			}
		});

		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(this, 7)));
		mAdapter = new MyOrderAdapter(this, new MyOrderAdapter.Callback() {

			@Override
			public void delete(final MyOrderList bean) {
				ViewUtils.makeConfirm(ActivityMyOrder.this, "确定要删除该订单吗？", "删除过后订单消失，且不可恢复哦！",
						new ViewUtils.ButtonCallback() {

							@Override
							public void onPositive(Dialog d) {
								// The item is removed locally only when the server answers with
								// code 0; any other code just shows the server message.
								mHttp.get("http://api.toyshop.example:6969/order/delete", HttpUtil.makeUrlParams(HttpUtil.KV.make(
										"order_id", bean.getOrder_id())), new RequestCallback() {

									@Override
									public void onSuccess(JSONObject result) {
										BaseResult jsonBean = JSON.parseObject(result.toString(),
												new TypeReference<BaseResult>() {
												});
										if (jsonBean.getCode() == 0) {
											mAdapter.remove(bean);

											// Removing the last item hides the list and shows the
											// no-result text.
											if (mAdapter.getItemCount() == 0) {
												setEmpty(true);
											} else {
												setEmpty(false);
											}
										} else {
											ViewUtils.error(jsonBean.getMsg());
										}
									}
								});
							}

							@Override
							public void onNegative(Dialog d) {
							}
						}).show();
			}

			@Override
			public void cancel(final MyOrderList bean) {
				ViewUtils.makeConfirm(ActivityMyOrder.this, "确定要取消该订单吗？", null, new ViewUtils.ButtonCallback() {

					@Override
					public void onPositive(Dialog d) {
						mHttp.get("http://api.toyshop.example:6969/order/close",
								HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", bean.getOrder_id())),
								new RequestCallback() {

									@Override
									public void onSuccess(JSONObject result) {
										BaseResult jsonBean = JSON.parseObject(result.toString(),
												new TypeReference<BaseResult>() {
												});
										if (jsonBean.getCode() == 0) {
											// The status is changed in place and redrawn instead
											// of reloading the whole list.
											bean.setOrder_status(Constant.OrderStatus.Closed.getValue());
											mAdapter.notifyDataSetChanged();
										} else {
											ViewUtils.error(jsonBean.getMsg());
										}
									}
								});
					}

					@Override
					public void onNegative(Dialog d) {
					}
				}).show();
			}
		});
		mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				MyOrderList bean = mAdapter.getItem(position);
				if (bean != null) {
					// The id goes as a long extra under "order_id", the key ActivityMyOrderDetail
					// reads with getLongExtra.
					start(new Intent(ActivityMyOrder.this, ActivityMyOrderDetail.class).putExtra("order_id",
							bean.getOrder_id()));
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true,
				true, manager) {
			@Override
			public void onLoadMore() {
				// Example: with page 2 of total_page 3 this requests page 3; once page equals 3,
				// further scrolling requests nothing.
				if (page < total_page) {
					page++;
					request();
				}
			}
		});

		// Initial load of page 1.
		request();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: the detail screen closes order 42 and sets cancel_order_id to 42; on return the
		// first item with id 42 is marked closed. The id is reset even when no loaded item
		// matches, so it is applied once at most.
		if (cancel_order_id > 0) {
			for (MyOrderList item : mAdapter.getList()) {
				if (item.getOrder_id() == cancel_order_id) {
					item.setOrder_status(Constant.OrderStatus.Closed.getValue());
					mAdapter.notifyDataSetChanged();
					break;
				}
			}

			cancel_order_id = 0;
		}
	}

	/**
	 * Swaps visibility between the list frame and the no-result text; each setVisibility runs only
	 * when the view is in the opposite state.
	 */
	private void setEmpty(boolean flag) {
		if (flag) {
			if (mFrameLayout.getVisibility() == View.VISIBLE) {
				mFrameLayout.setVisibility(View.GONE);
			}
			if (mTVNoResult.getVisibility() == View.GONE) {
				mTVNoResult.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTVNoResult.getVisibility() == View.VISIBLE) {
				mTVNoResult.setVisibility(View.GONE);
			}
			if (mFrameLayout.getVisibility() == View.GONE) {
				mFrameLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void request() {
		mHttp.get("http://api.toyshop.example:6969/order/history", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)),
				new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// The refresh indicator is stopped whatever code the server returns, and
						// also in onError.
						mFrameLayout.refreshComplete();

						JsonResult<ListBean<MyOrderList>> jsonBean = JSON.parseObject(result.toString(),
								new TypeReference<JsonResult<ListBean<MyOrderList>>>() {
								});
						if (jsonBean.getCode() == 0) {
							// The server's page numbers replace the local ones, so the page == 1
							// test below follows the response rather than what was asked for.
							page = jsonBean.getExtra().getCurrent_page();
							total_page = jsonBean.getExtra().getTotal_page();

							// Only a first page clears the list and decides between list and empty
							// view; later pages just append.
							if (page == 1) {
								mAdapter.clear();

								if (DataUtils.listIsEmpty(jsonBean)) {
									setEmpty(true);
								} else {
									setEmpty(false);
								}
							}

							// On a nonzero code nothing is added and no error is shown.
							mAdapter.addAll(jsonBean.getExtra().getItems());
						}
					}

					@Override
					public void onError(int statusCode, Throwable throwable) {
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
