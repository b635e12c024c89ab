package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.MakeOrderResult;
import com.zaltarel.bean.Postage;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.SubmitToys;
import com.zaltarel.bean.UserAddress;
import com.zaltarel.blue.cart.CartItem;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stkj.xtools.Bind;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Checkout of the cart's checked toys: address, items, postage and pay method. Submitting makes the
 * order, takes its toys out of the cart and opens ActivityPay for it.
 */
public class ActivityConfirmOrder extends BaseActivity {
	private static final int REQUEST_ADDRESS = 1234;

	@Bind(id = R.id.ll_address_container, onClick = "click")
	LinearLayout mLLAddressContainer;
	@Bind(id = R.id.tv_name_phone)
	TextView mTVNamePhone;
	@Bind(id = R.id.tv_address_detail)
	TextView mTVAddress;
	@Bind(id = R.id.tv_no_address)
	TextView mTVNoAddress;
	@Bind(id = R.id.ll_toys_container)
	LinearLayout mLLToysContainer;
	@Bind(id = R.id.tv_toys_price)
	TextView mTVToysPrice;
	@Bind(id = R.id.tv_postage)
	TextView mTVPostage;
	@Bind(id = R.id.tv_total_price)
	TextView mTVTotalPrice;
	@Bind(id = R.id.tv_ok, onClick = "click")
	TextView mTVOk;

	private VolleyUtils mHttp = new VolleyUtils();
	private List<CartItem> mItems;
	private List<SubmitToys> mLst = new ArrayList<>();
	private UserAddress mAddress;
	private float mPostage;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_confirm_order;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mItems = CartManager.getInstance().getChecked();
		for (CartItem item : mItems) {
			mLst.add(new SubmitToys(item.getToy().getToy_id(), item.getQuantity()));

			View view = View.inflate(this, R.layout.layout_product_item, null);
			((SimpleDraweeView) view.findViewById(R.id.iv_pic)).setImageURI(Uri.parse(item.getToy().getLogo().getThumbnail_url()));
			((TextView) view.findViewById(R.id.tv_title)).setText(item.getToy().getTitle());
			((TextView) view.findViewById(R.id.tv_unit_price)).setText("￥" + Util.formatPrice(item.getToy().getPrice()));
			((TextView) view.findViewById(R.id.tv_count_)).setText("x" + item.getQuantity());
			mLLToysContainer.addView(view);
		}
		mTVToysPrice.setText("￥" + Util.formatPrice(CartManager.getInstance().countPrice()));
		updatePrice();
		updateAddress();

		mHttp.get("http://api.shop.example:6969/user/address", null, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<SingleBean<UserAddress>> jsonBean = JSON.parseObject(result.toString(),
						new TypeReference<JsonResult<SingleBean<UserAddress>>>() {
						});
				if (jsonBean.getCode() == 0) {
					mAddress = jsonBean.getExtra().getItem();
					updateAddress();
				}
			}
		});
		mHttp.post("http://api.shop.example:6969/toy/postage", HttpUtil.makeJson(HttpUtil.KV.make("purchase_data", mLst)),
				new RequestCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						JsonResult<SingleBean<Postage>> jsonBean = JSON.parseObject(result.toString(),
								new TypeReference<JsonResult<SingleBean<Postage>>>() {
								});
						if (jsonBean.getCode() == 0) {
							mPostage = jsonBean.getExtra().getItem().getPostage();
							updatePrice();
						}
					}
				});
	}

	private void updatePrice() {
		mTVPostage.setText("￥" + Util.formatPrice(mPostage));
		mTVTotalPrice.setText("实付款：￥" + Util.formatPrice(CartManager.getInstance().countPrice() + mPostage));
	}

	private void updateAddress() {
		mTVNoAddress.setVisibility(mAddress == null ? View.VISIBLE : View.GONE);
		mTVNamePhone.setVisibility(mAddress == null ? View.GONE : View.VISIBLE);
		mTVAddress.setVisibility(mAddress == null ? View.GONE : View.VISIBLE);
		if (mAddress != null) {
			mTVNamePhone.setText(mAddress.getName() + " " + mAddress.getPhone());
			mTVAddress.setText(mAddress.getAddress());
		}
	}

	public void click(View view) {
		switch (view.getId()) {
			case R.id.ll_address_container:
				startForResult(new Intent(this, ActivityAddAddress.class).putExtra("address", mAddress), REQUEST_ADDRESS);
				break;
			case R.id.tv_ok:		// 提交订单
				if (mAddress == null) {
					ViewUtils.error("还没添加配送地址哦！");
					break;
				}
				showLoading();
				// The server sends the order to the user's address, the one shown here.
				mHttp.post("http://api.shop.example:6969/order/make", HttpUtil.makeJson(HttpUtil.KV.make("purchase_data", mLst)), new RequestCallback() {
					@Override
					public void onSuccess(JSONObject result) {
						hideLoading();
						JsonResult<SingleBean<MakeOrderResult>> jsonBean = JSON.parseObject(result.toString(),
								new TypeReference<JsonResult<SingleBean<MakeOrderResult>>>() {
								});
						if (jsonBean.getCode() == 0) {
							MakeOrderResult order = jsonBean.getExtra().getItem();
							CartManager.getInstance().remove(mItems);
							start(new Intent(ActivityConfirmOrder.this, ActivityPay.class)
									.putExtra("order_id", order.getOrder_id())
									.putExtra("total_price", order.getTransaction_price()));
							finish();
						} else {
							ViewUtils.error(jsonBean.getMsg());
						}
					}

					@Override
					public void onError(int statusCode, Throwable throwable) {
						super.onError(statusCode, throwable);
						hideLoading();
					}
				});
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
			mAddress = (UserAddress) data.getSerializableExtra("address");
			updateAddress();
		}
	}

	@Override
	public Context getCls() {
		return this;
	}
}
