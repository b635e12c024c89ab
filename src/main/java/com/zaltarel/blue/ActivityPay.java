/*
 * Lets the user pay for an order by Alipay or WeChat Pay. It reads the order id and total price
 * from the intent, and on a tap of the pay button it asks the server for payment parameters for
 * the chosen method, then hands them to ThirdPayManager. Results reach mHandler by two routes: the
 * Alipay callback posts an ALI_PAY message with the raw result string, and a wx_pay broadcast
 * caught by WXPayReceive posts a WX_PAY message with an integer code. The receiver is registered
 * when the view loads and unregistered in onDestroy.
 */
package com.zaltarel.blue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.PayInfo;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.pay.PayResult;
import com.zaltarel.blue.pay.ThirdPayManager;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityPay extends BaseActivity {

    @Bind(id = R.id.group_pay)
    RadioGroup mGroupPay;

    @Bind(id = R.id.tv_total_price)
    TextView mTVTotalPrice;

    @Bind(id = R.id.tv_pay, onClick = "click")
    TextView mTVPay;

    private long order_id;
    private float total_price;
    private VolleyUtils mHttp = new VolleyUtils();
    private ThirdPayManager mThirdPay = new ThirdPayManager();
    /**
     * Message codes for mHandler; the pay method values sent to the server come from
     * Constant.PAY_METHOD instead.
     */
    private final static int ALI_PAY = 2;
    private final static int WX_PAY = 1;
    private WXPayReceive mReceive;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mReceive = new WXPayReceive();
        IntentFilter filter = new IntentFilter("wx_pay");
        // Registered before any payment starts so a WeChat result broadcast arriving at any point
        // while the activity exists is caught.
        registerReceiver(mReceive, filter);
        order_id = getIntent().getLongExtra("order_id", 0);
        total_price = getIntent().getFloatExtra("total_price", 0);
        mTVTotalPrice.setText("￥" + Util.formatPrice(total_price));
    }

    private void request() {
        // Stays 0 when neither radio button is checked, and the request is still sent with that
        // value.
        int pay_method = 0;
        int selectId = mGroupPay.getCheckedRadioButtonId();
        if (selectId == R.id.ali) {
            pay_method = Constant.PAY_METHOD.ALIPAY.getValue();
        } else if (selectId == R.id.wx) {
            pay_method = Constant.PAY_METHOD.WXPAY.getValue();
            // WeChat Pay is refused before any request if the app is not installed or reports an
            // API level below the required minimum.
            if (!Application.getInstance().mWXAPI.isWXAppInstalled()) {
                ViewUtils.error("你还没有安装微信吧？");
                return;
            }
            //判断版本是否支持支付标准
            if (Application.getInstance().mWXAPI.getWXAppSupportAPI() < 570425345) {
                ViewUtils.error("微信版本太低，无法支付哦！");
                return;
            }
            // The loading indicator is shown only on the WeChat path; it is hidden once the
            // parameters are handed to wxpay.
            showLoading();
        }
        // A final copy lets the anonymous callback read the chosen method.
        final int f_pay_method = pay_method;
        mHttp.get("http://api.app.example:6969/order/pay",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", order_id),
                        HttpUtil.KV.make("pay_method", pay_method)),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<SingleBean<PayInfo>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<PayInfo>>>() {
                                });
                        if (jsonBean.getCode() == 0) {
                            if (f_pay_method == Constant.PAY_METHOD.ALIPAY.getValue()) {
                                mThirdPay.alipay(ActivityPay.this,
                                        jsonBean.getExtra().getItem().getPay_method().getAlipay(),
                                        new ThirdPayManager.AliCallback() {
                                            @Override
                                            public void getResult(String result) {
                                                // The Alipay result is passed through mHandler so
                                                // that the navigation in handleMessage runs on the
                                                // thread that created the handler, here the main
                                                // thread.
                                                Message msg = new Message();
                                                msg.what = ALI_PAY;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                            } else if (f_pay_method == Constant.PAY_METHOD.WXPAY.getValue()) {
                                mThirdPay.wxpay(jsonBean.getExtra().getItem().getPay_method().getWxpay());
                                hideLoading();
                            }
                        } else {
                            hideLoading();
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }

                });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_pay:
                request();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceive);
        super.onDestroy();
    }

    @Override
    public Context getCls() {
        return this;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY:
                    // PayResult splits the raw result string; only resultStatus decides which
                    // branch runs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The main screen is brought forward with CLEAR_TOP, dropping activities
                        // above it, then the success page is started on top before this one
                        // finishes.
                        startActivity(new Intent(ActivityPay.this, ActivityMain.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        start(new Intent(ActivityPay.this, ActivityPaySuccess.class)
                                .putExtra("order_id", order_id));
                        finish();
                    } else if(TextUtils.equals(resultStatus,"8000")){
                        ViewUtils.info("支付结果未知，请等待交易通知");
                        startActivity(new Intent(ActivityPay.this, ActivityMain.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        start(new Intent(ActivityPay.this, ActivityMyOrderDetail.class)
                                .putExtra("order_id", order_id));
                        finish();
                    } else {
                        ViewUtils.info("取消了支付");
                    }
                    break;
                case WX_PAY:
                    // Codes other than 0, -1 and -2 fall through with no action.
                    int code = (int) msg.obj;
                    switch (code) {
                        case 0: //支付成功
                            startActivity(new Intent(ActivityPay.this, ActivityMain.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            start(new Intent(ActivityPay.this, ActivityPaySuccess.class)
                                    .putExtra("order_id", order_id)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            break;
                        case -1://系统异常
                            ViewUtils.info("系统繁忙");
                            break;
                        case -2://用户取消
                            ViewUtils.info("取消了支付");
                            break;
                    }
                    break;
            }
        }

    };

    public class WXPayReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the wx_pay action is handled; a missing code extra defaults to -1 and is shown
            // as the system-busy message.
            if (intent != null && intent.getAction().equals("wx_pay")) {
                int code = intent.getIntExtra("code", -1);
                Message msg = new Message();
                msg.obj = code;
                msg.what = WX_PAY;
                mHandler.sendMessage(msg);
            }
        }
    }
}
