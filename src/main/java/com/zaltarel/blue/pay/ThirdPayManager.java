/*
 * Starts third-party payments from server-issued order models. A WeChat request is filled field by
 * field from a WXPay model and sent through the application's shared API object. An Alipay order
 * string is built and paid on a new background thread, and its result string goes to an optional
 * callback.
 */
package com.zaltarel.blue.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

public class ThirdPayManager {

	public void wxpay(WXPay model) {
		PayReq req = new PayReq();
		req.appId = model.getAppid();
		req.partnerId = model.getPartnerid();
		req.prepayId = model.getPrepayid();
		req.nonceStr = model.getNoncestr();
		req.timeStamp = model.getTimestamp();
		req.packageValue = model.getWxpackage();
		req.sign = model.getSign();
		Application.getInstance().mWXAPI.sendReq(req);
	}

	public void alipay(final Activity context, final AliPay model, final AliCallback callback) {
		// The pay call runs on this new thread, and the callback is also invoked on it, so any UI
		// work in the callback must be posted back to the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask aliPay = new PayTask(context);
				// Produces order_info&sign="<sign>"&sign_type="<type>", with both the signature
				// and the sign type wrapped in double quotes.
				String payInfo = model.getOrder_info() + "&sign=\"" + model.getSign() + "\"&" + getSignType(model.getSign_type());
				LogUtils.i(payInfo);
				String result = aliPay.pay(payInfo, true);
				if (null != callback) {
					callback.getResult(result);
				}
			}
		}).start();

	}


	private String getSignType(String sign_type) {
		return "sign_type=\"" + sign_type + "\"";
	}
	
	public interface AliCallback{
		public void getResult(String result);
	}
}
