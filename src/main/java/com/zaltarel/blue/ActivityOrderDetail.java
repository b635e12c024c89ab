/*
 * Loads one exchange order's details for the "order_id" extra (0 if absent) as soon as the view is
 * ready, and fills the receipt, logistics and order text views. Whether logistics exist is kept
 * from the response and decides whether tapping the logistics row opens the logistics screen with
 * the same order id.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.OrderDetail;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class ActivityOrderDetail extends BaseActivity {

    /**
     * Read once in onViewDidLoad and reused both for the detail request and for the logistics
     * screen intent.
     */
    private long order_id;
    private VolleyUtils mHttp = new VolleyUtils();

    @Bind(id = R.id.tv_name_phone)
    TextView mTVNamePhone;
    @Bind(id = R.id.tv_address)
    TextView mTVAddress;

    @Bind(id = R.id.tv_logistics_info)
    TextView mTVLogisticsInfo;
    @Bind(id = R.id.tv_logistics_date)
    TextView mTVLogisticsDate;

    @Bind(id = R.id.tv_order_no)
    TextView mTVOrderNo;
    @Bind(id = R.id.tv_pay_method)
    TextView mTVPayMethod;
    @Bind(id = R.id.tv_delivery_date)
    TextView mTVDeliveryDate;
    @Bind(id = R.id.tv_create_date)
    TextView mTVCreateDate;

    @Bind(id = R.id.ll_logistics, onClick = "click")
    LinearLayout mLLLogistics;

    /**
     * Stays false until a successful response reports logistics_status 1, so a tap before the
     * reply or after a failed load does nothing.
     */
    private boolean mIsExistsLogistics;

    protected int onLoadViewResource() {
        return R.layout.activity_order_detail;
    }

    protected void onViewDidLoad(Bundle savedInstanceState) {

        order_id = getIntent().getLongExtra("order_id", 0);

        request();
    }

    private void request() {

        // The callback overrides only onSuccess, so a failed request leaves every field unfilled
        // and the logistics flag false.
        mHttp.get("http://api.forum.example:6969/exchange/order/detail",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", order_id)), new RequestCallback() {

                    @Override
                    public void onSuccess(JSONObject result) {

                        JsonResult<SingleBean<OrderDetail>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<OrderDetail>>>() {
                        });
                        if (jsonBean.getCode() == 0) {

                            OrderDetail detail = jsonBean.getExtra().getItem();

                            // A null item leaves all views and the logistics flag untouched.
                            if (detail != null) {
                                mTVNamePhone.setText(detail.getReceipt_name() + "  " + detail.getReceipt_phone());
                                mTVAddress.setText(detail.getReceipt_address());
                                mTVLogisticsInfo.setText(detail.getLogistics_info());
                                mTVLogisticsDate.setText(detail.getLogistics_date());

                                // The fixed prefixes are label texts; the values are appended as
                                // returned, so a null field shows as the text "null" after the
                                // label.
                                mTVOrderNo.setText("订单编号：" + detail.getOrder_num());
                                mTVPayMethod.setText("付款方式：" + detail.getPay_method());
                                mTVCreateDate.setText("创建时间：" + detail.getCreate_date());
                                mTVDeliveryDate.setText("发货时间：" + detail.getDelivery_date());

                                // Only status 1 counts as having logistics; any other value
                                // disables the row's tap.
                                mIsExistsLogistics = detail.getLogistics_status() == 1;
                            }

                        }

                    }

                });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.ll_logistics:
                // 查看物流
                if (mIsExistsLogistics) {
                    start(new Intent(ActivityOrderDetail.this, ActivityLogisticsDetail.class).putExtra("order_id", order_id));
                }
                break;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }
}
