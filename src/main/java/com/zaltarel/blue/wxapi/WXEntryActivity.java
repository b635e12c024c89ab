package com.zaltarel.blue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * WeChat hands its sign-in and share answers here. A sign-in (it carries the account) goes on as the
 * "wx_login" broadcast ActivityLogin receives; a share answer as the "share" broadcast of ActivityShare.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = getIntent();
        int errCode = answer.getIntExtra("errCode", -1);
        if (answer.hasExtra("unionid")) {
            if (errCode == 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("wx_login")
                        .putExtra("openId", answer.getStringExtra("openId"))
                        .putExtra("nick", answer.getStringExtra("nick"))
                        .putExtra("head", answer.getStringExtra("head"))
                        .putExtra("unionid", answer.getStringExtra("unionid"))
                        .putExtra("gender", answer.getIntExtra("gender", 1)));
            }
        } else {
            sendBroadcast(new Intent("share").putExtra("code", errCode).putExtra("type", "wx"));
        }
        finish();
    }
}
