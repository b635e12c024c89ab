// Stand-in for the Weibo SDK's Oauth2AccessToken (not served by any registry): the token a sign-in hands back.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid;
    private String mToken;
    private long mExpiresAt;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.mUid = values.getString("uid");
        t.mToken = values.getString("access_token");
        t.mExpiresAt = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresAt;
    }

    public String getUid() {
        return mUid;
    }
}
