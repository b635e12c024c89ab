// Stand-in for the Weibo SDK's SsoHandler (not served by any registry): signs in a local stand-in account (numeric uid made here, stable per install).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

/**
 * Unlike the Weibo SDK, this stub opens no Weibo app or page and answers with a locally kept uid.
 */
public class SsoHandler {
    private final Activity mActivity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
    }

    public void authorizeClientSso(final WeiboAuthListener listener) {
        SharedPreferences sp = mActivity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("uid", uid).commit();
        }
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    /**
     * Ignored here, whereas the SDK handles the sign-in result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
