/*
 * Shows the cart items held by CartManager, with a select-all toggle, long-press deletion and a
 * checkout button. onResume reloads the list from CartManager each time the screen shows.
 * updatePrice recomputes the total and the select-all box whenever the checks or contents change,
 * including when the adapter calls back. Checkout sends the checked items' ids and quantities to a
 * stock endpoint and replaces the toy data of any item whose quantity exceeds the returned stock.
 * It moves on to order confirmation only if no item does, and logged-out users are sent to login
 * first.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.SubmitToys;
import com.zaltarel.bean.ToysDetail;
import com.zaltarel.blue.cart.CartItem;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.CartAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityCart extends BaseActivity {

	@Bind(id = R.id.rl_no_result)
	RelativeLayout mRLNoResult;
	@Bind(id = R.id.rv_list)
	RecyclerView mRecyclerView;
	@Bind(id = R.id.chk_all)
	CheckedTextView mCheckAll;
	@Bind(id = R.id.tv_total_price)
	TextView mTVTotalPrice;
	@Bind(id = R.id.tv_ok, onClick = "click")
	TextView mTVOk;

	// 商品列表的适配器
	CartAdapter mAdapter;
	// HTTP请求
	private VolleyUtils mHttp = new VolleyUtils();

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_cart;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle before reading isChecked so every item gets the new state; tapping while
				// unchecked checks all items.
				mCheckAll.toggle();

				List<CartItem> lst = mAdapter.getList();
				for (CartItem item : lst) {
					item.setIs_checked(mCheckAll.isChecked());
				}

				mAdapter.notifyDataSetChanged();
				// With an empty list updatePrice leaves select-all checked, because no item is
				// unchecked.
				updatePrice(lst);
			}
		});

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Whenever the adapter invokes this callback, the total and select-all box are recomputed
		// from the list it passes.
		mAdapter = new CartAdapter(new CartAdapter.Callback() {
			@Override
			public void updatePrice(List<CartItem> items) {
				ActivityCart.this.updatePrice(items);
			}
		});

		mAdapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				// A null item shows no dialog; returning true consumes the long press in both
				// cases.
				final CartItem bean = mAdapter.getItem(position);
				if (bean != null) {
					ViewUtils.makeConfirm(ActivityCart.this, "确认删除这1种商品吗？", null, "确定", "取消", new ViewUtils.ButtonCallback() {
						@Override
						public void onPositive(Dialog dialog) {
							// On confirm the item leaves the adapter and the total is recomputed,
							// and the empty view appears if nothing is left; CartManager also
							// drops the toy by id, so the removal reaches the list that update
							// reloads on resume.
							mAdapter.remove(bean);
							updatePrice(mAdapter.getList());

							if (mAdapter.getItemCount() == 0) {
								mRLNoResult.setVisibility(View.VISIBLE);
							}

							CartManager.getInstance().remove(bean.getToy().getToy_id());
						}

						@Override
						public void onNegative(Dialog dialog) {

						}
					}).show();
				}
				return true;
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public Context getCls() {
		return this;
	}

	private void update() {
		// Both branches clear the adapter first. With items it refills the adapter and hides the
		// empty view; with a null or empty list it recomputes from the empty adapter, giving a
		// total of 0 with select-all checked, and shows the empty view.
		List<CartItem> lst = CartManager.getInstance().getAll();
		if (lst != null && lst.size() > 0) {
			mAdapter.clear();
			mAdapter.addAll(lst);
			updatePrice(lst);
			mRLNoResult.setVisibility(View.GONE);
		} else {
			mAdapter.clear();
			updatePrice(mAdapter.getList());
			mRLNoResult.setVisibility(View.VISIBLE);
		}
	}

	public void click(View view) {
		switch (view.getId()) {
			case R.id.tv_ok:		// 提交
				if (Application.isLogin()) {
					// The count comes from the adapter, but the items actually sent come from
					// CartManager.getChecked.
					if (mAdapter.getCheckedCount() <= 0) {
						ViewUtils.info("您还没有选择商品哦~");
					} else {
						// 获取选中的商品
						final List<CartItem> items = CartManager.getInstance().getChecked();

						// 提取购物车中数量
						List<SubmitToys> lst = new ArrayList<>();
						// Each checked item becomes a SubmitToys of its toy id and quantity, sent
						// together as purchase_data.
						for (CartItem item : items) {
							lst.add(new SubmitToys(item.getToy().getToy_id(), item.getQuantity()));
						}
						mHttp.post("http://api.shop.example:6969/toy/get/stock", HttpUtil.makeJson(
								HttpUtil.KV.make("purchase_data", lst)),
								new RequestCallback() {
									@Override
									public void onSuccess(JSONObject result) {
										// Each checked item is compared with every returned
										// ToysDetail by toy id; e.g. quantity 3 against stock 2
										// counts one overflow and replaces the item's toy with the
										// returned detail. A non-zero code shows the server
										// message and returns before apply.
										int overflow_count = 0;	//超出库存数量的商品
										JsonResult<ListBean<ToysDetail>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ToysDetail>>>() {
										});
										if (jsonBean.getCode() == 0) {
											for (CartItem item : items) {
												for (ToysDetail t : jsonBean.getExtra().getItems()) {
													if (item.getToy().getToy_id() == t.getToy_id()) {
														if (item.getQuantity() > t.getStock()) {
															overflow_count++;
															item.setToy(t);
														}
													}
												}
											}
										} else {
											ViewUtils.error(jsonBean.getMsg());
											return;
										}

										// apply runs whether or not overflows were found. The list
										// is then redrawn with an error naming the overflow count,
										// or order confirmation opens.
										CartManager.getInstance().apply();
										if (overflow_count > 0) {
											ViewUtils.error("有" + overflow_count + "件商品库存不足，请重新选择");
											mAdapter.notifyDataSetChanged();
										} else {
											start(new Intent(ActivityCart.this, ActivityConfirmOrder.class));
										}
									}
								});
					}
				} else {
					start(new Intent(this, ActivityLogin.class));
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	/**
	 * Sums price times quantity over checked items; select-all stays true only if no item is
	 * unchecked. E.g. a checked 2 x 12.5 plus one unchecked item gives 25.0 with select-all
	 * cleared; the float total is formatted by Util.formatPrice after the currency sign.
	 */
	private void updatePrice(List<CartItem> items) {
		float total_price = 0;
		boolean is_all_checked = true;
		for (CartItem item : items) {
			if (item.is_checked()) {
				total_price += item.getToy().getPrice() * item.getQuantity();
			} else {
				is_all_checked = false;
			}
		}

		mCheckAll.setChecked(is_all_checked);
		mTVTotalPrice.setText("￥" + Util.formatPrice(total_price));
	}

}
