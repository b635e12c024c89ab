package com.zaltarel.blue.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltarel.blue.ActivityShare;

/**
 * ActivityShare opens this after handing a share to Weibo; Weibo's answer ("errCode", none counts as done)
 * goes on as the "share" broadcast of ActivityShare.
 */
public class WeiboActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("share").putExtra("code", getIntent().getIntExtra("errCode", ActivityShare.SHARE_SUCCESS))
                .putExtra("type", "weibo"));
        finish();
    }
}
