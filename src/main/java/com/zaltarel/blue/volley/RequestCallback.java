package com.zaltarel.blue.volley;

import com.zaltarel.blue.framework.ViewUtils;

import org.json.JSONObject;

/**
 * Answer of one request, called on the main thread. By default a failure shows an error toast.
 */
public abstract class RequestCallback {

    public abstract void onSuccess(JSONObject result);

    /** statusCode is the HTTP status of a failed answer, or 0 when there is none to read. */
    public void onError(int statusCode, Throwable throwable) {
        ViewUtils.error("网络连接失败，请稍后重试");
    }
}
