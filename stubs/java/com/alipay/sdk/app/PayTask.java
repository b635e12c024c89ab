// Stand-in for Alipay's PayTask (not served by any registry): no payment is made; pay() answers unpaid (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** What pay() answers; default unpaid (6001 = user cancelled). Only tests may change it. */
    public static String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean showLoading) {
        return answer;
    }
}
