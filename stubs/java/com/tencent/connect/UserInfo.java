// Stand-in for Tencent QQ SDK's UserInfo (not served by any registry): answers the profile of the local stand-in account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Map<String, Object> m = new HashMap<>();
        m.put("ret", 0);
        m.put("nickname", "QQ用户" + mToken.openId.substring(0, 6));
        m.put("gender", "男");
        m.put("figureurl_qq_2", "");
        final JSONObject answer = new JSONObject(m);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }
}
