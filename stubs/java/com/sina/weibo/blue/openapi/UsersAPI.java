// Stand-in for the Weibo open API's UsersAPI (not served by any registry; in the package the app imports): answers the stand-in account's profile.
package com.sina.weibo.blue.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, final RequestListener listener) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", uid);
        m.put("idstr", String.valueOf(uid));
        m.put("name", "微博用户" + uid);
        m.put("avatar_large", "");
        m.put("gender", "m");
        final String answer = new JSONObject(m).toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }
}
