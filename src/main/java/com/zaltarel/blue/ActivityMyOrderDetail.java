/*
 * Loads one order by the id passed in the intent and fills the screen with address, prices, dates,
 * logistics text and one inflated row per toy. mDetail stays null until the first successful
 * response, and the pay and cancel handlers do nothing until then. Cancelling confirms, closes the
 * order on the server, records its id in ActivityMyOrder.cancel_order_id so the list screen marks
 * it closed on return, and reloads this screen. The pay and cancel buttons are shown only for an
 * unpaid order, and the logistics row opens tracking only when logistics_status is 1.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.MyOrderDetail;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.ToyItem;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityMyOrderDetail extends BaseActivity {
	private long order_id;
	// 物流信息是否存在
	private boolean mIsExistsLogistics;

	@Bind(id = R.id.tv_name_phone)
	TextView mTVNamePhone;
	@Bind(id = R.id.tv_address_detail)
	TextView mTVAddress;
	@Bind(id = R.id.tv_order_no)
	TextView mTVOrderNo;
	@Bind(id = R.id.tv_pay_method)
	TextView mTVPayMethod;
	@Bind(id = R.id.tv_create_date)
	TextView mTVCreateDate;
	@Bind(id = R.id.tv_send_date)
	TextView mTVSendDate;
	@Bind(id = R.id.tv_order_price)
	TextView mTVOrderPrice;
	@Bind(id = R.id.tv_toys_price)
	TextView mTVToysPrice;
	@Bind(id = R.id.tv_postage)
	TextView mTVPostage;

	@Bind(id = R.id.tv_logistics_info)
	TextView mTVLogisticsInfo;
	@Bind(id = R.id.tv_logistics_date)
	TextView mTVLogisticsDate;

	@Bind(id = R.id.ll_toys_container)
	LinearLayout mLLToysContainer;
	@Bind(id = R.id.ll_logistics, onClick = "click")
	LinearLayout mLLLogistics;

	@Bind(id = R.id.tv_pay, onClick = "click")
	TextView mTVPay;
	@Bind(id = R.id.tv_cancel, onClick = "click")
	TextView mTVCancel;
	@Bind(id = R.id.ll_btn_container)
	LinearLayout mLLBtnContainer;

	/**
	 * Null until request() succeeds; click and updateUI both check it.
	 */
	private MyOrderDetail mDetail;
	private VolleyUtils mHttp = new VolleyUtils();

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_my_order_detail;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		// If the extra is missing, the field's own value 0 is kept.
		order_id = getIntent().getLongExtra("order_id", order_id);

		request();
	}

	private void request() {
		mHttp.get("http://api.toyshop.example:6969/order/detail", HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", order_id)),
				new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						JsonResult<SingleBean<MyOrderDetail>> jsonBean = JSON.parseObject(result.toString(),
								new TypeReference<JsonResult<SingleBean<MyOrderDetail>>>() {
								});
						if (jsonBean.getCode() == 0) {
							// The reload after a cancel goes through this same path, so updateUI
							// redraws the whole screen.
							mDetail = jsonBean.getExtra().getItem();
							updateUI();
						} else {
							ViewUtils.error(jsonBean.getMsg());
						}
					}
				});
	}

	/**
	 * Handles the three views bound with onClick "click", chosen by view id.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_pay:
			if (mDetail != null) {
				// The order's transaction price is sent as total_price, the same value shown as
				// the order price.
				start(new Intent(this, ActivityPay.class).putExtra("order_id", mDetail.getOrder_id()).putExtra(
						"total_price", mDetail.getTransaction_price()));
			}
			break;
		case R.id.tv_cancel:
			if (mDetail != null) {
				ViewUtils.makeConfirm(this, "确定要取消该订单吗？", null, new ViewUtils.ButtonCallback() {

					@Override
					public void onPositive(Dialog d) {
						mHttp.get("http://api.toyshop.example:6969/order/close",
								HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", mDetail.getOrder_id())),
								new RequestCallback() {

									@Override
									public void onSuccess(JSONObject result) {
										BaseResult jsonBean = JSON.parseObject(result.toString(),
												new TypeReference<BaseResult>() {
												});
										if (jsonBean.getCode() == 0) {
											// Lets ActivityMyOrder.onResume mark this order closed
											// without reloading its list; request() then refreshes
											// this screen with the server's new status.
											ActivityMyOrder.cancel_order_id = mDetail.getOrder_id();
											ViewUtils.success("已取消");
											request();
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
			break;
		case R.id.ll_logistics:
			if (mIsExistsLogistics) {
				// Uses the id from the intent, not the one in mDetail.
				start(new Intent(this, ActivityLogisticsDetail.class).putExtra("order_id", order_id));
			}
			break;
		}
	}

	private void updateUI() {
		if (mDetail != null) {
			mTVNamePhone.setText(mDetail.getReceipt_name() + " " + mDetail.getReceipt_phone());
			mTVAddress.setText(mDetail.getReceipt_address());

			mTVLogisticsInfo.setText(mDetail.getLogistics_info());
			mTVLogisticsDate.setText(mDetail.getLogistics_date());

			// Order price is the transaction price, toys price is total_price, and postage is
			// shown on its own.
			mTVOrderPrice.setText("￥" + Util.formatPrice(mDetail.getTransaction_price()));
			mTVToysPrice.setText("￥" + Util.formatPrice(mDetail.getTotal_price()));
			mTVPostage.setText("￥" + Util.formatPrice(mDetail.getPostage()));
			mTVOrderNo.setText("订单编号：" + mDetail.getOrder_num());
			mTVPayMethod.setText("付款方式：" + Constant.PAY_METHOD.getText(mDetail.getPay_method()));
			mTVCreateDate.setText("创建时间：" + mDetail.getCreate_date());
			mTVSendDate.setText("发货时间：" + mDetail.getDelivery_date());

			mIsExistsLogistics = mDetail.getLogistics_status() == 1;

			// Old rows are removed first so a reload after cancel does not add a second copy of
			// each toy.
			mLLToysContainer.removeAllViews();
			for (ToyItem item : mDetail.getToys()) {
				View view = View.inflate(this, R.layout.layout_product_item, null);
				SimpleDraweeView ivPic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				TextView tvUnitPrice = (TextView) view.findViewById(R.id.tv_unit_price);
				TextView tvCount = (TextView) view.findViewById(R.id.tv_count_);

				ivPic.setImageURI(Uri.parse(item.getLogo().getThumbnail_url()));
				tvTitle.setText(item.getTitle());
				tvUnitPrice.setText(Util.formatPrice(item.getTransaction_price()));
				tvCount.setText("x" + item.getTransaction_count());

				mLLToysContainer.addView(view);
			}

			// The button container is visible only while the status equals NotPaid and hidden for
			// every other status.
			if (mDetail.getOrder_status() == Constant.OrderStatus.NotPaid.getValue()) {
				mLLBtnContainer.setVisibility(View.VISIBLE);
			} else {
				mLLBtnContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Context getCls() {
		return this;
	}

}
