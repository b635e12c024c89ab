// Stand-in for Tencent QQ SDK's Tencent (not served by any registry): signs in a local stand-in account (openid made here, stable per install); shares answer done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the QQ SDK, this stub never opens QQ: login answers at once with a locally kept openid,
 * and shares report success without sharing.
 */
public class Tencent {
    private final Context mContext;
    private QQToken mToken;

    private Tencent(Context context) {
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public boolean isSessionValid() {
        return mToken != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences sp = mContext.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String openId = sp.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("openid", openId).commit();
        }
        mToken = new QQToken(openId);
        Map<String, Object> m = new HashMap<>();
        m.put("ret", 0);
        m.put("openid", openId);
        m.put("access_token", UUID.randomUUID().toString());
        m.put("expires_in", 7776000);
        answer(listener, new JSONObject(m));
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        mToken = null;
    }

    /**
     * Always false, whereas the SDK handles a QQ result here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, new JSONObject(java.util.Collections.singletonMap("ret", 0)));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
