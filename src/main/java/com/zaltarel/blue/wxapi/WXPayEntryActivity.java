package com.zaltarel.blue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat hands its payment answer here; its errCode (0 paid, -1 error, -2 cancelled) goes on as the
 * "code" of the "wx_pay" broadcast ActivityPay receives.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("wx_pay").putExtra("code", getIntent().getIntExtra("errCode", -1)));
        finish();
    }
}
