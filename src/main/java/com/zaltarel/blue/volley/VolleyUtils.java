/*
 * Wraps Volley's JsonObjectRequest behind get, post and delete. These differ only in the method,
 * in whether params go into the query string and in whether a JSON body is sent. send routes both
 * Volley listeners to the one RequestCallback, sets the headers and the retry and cache rules, and
 * adds the request to a queue created on first use.
 */
package com.zaltarel.blue.volley;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON requests over one Volley queue. The session cookie travels through the default
 * CookieHandler that HttpURLConnection uses; answers come on the main thread.
 */
public class VolleyUtils {

    private static RequestQueue sQueue;

    /**
     * synchronized so that two threads making their first request at once still create a single
     * queue.
     */
    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(Application.getInstance());
        }
        return sQueue;
    }

    /** params: a query string from HttpUtil.makeUrlParams, or null. */
    public void get(String url, String params, RequestCallback cb) {
        send(Request.Method.GET, withParams(url, params), null, cb);
    }

    public void post(String url, JSONObject body, RequestCallback cb) {
        send(Request.Method.POST, url, body, cb);
    }

    public void delete(String url, String params, RequestCallback cb) {
        send(Request.Method.DELETE, withParams(url, params), null, cb);
    }

    private static String withParams(String url, String params) {
        // Null and empty params both leave the url bare; otherwise params keyword=a turn url into
        // url?keyword=a.
        return TextUtils.isEmpty(params) ? url : url + "?" + params;
    }

    private void send(int method, final String url, JSONObject body, final RequestCallback cb) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (cb != null) cb.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no answer arrived at all, such as on a timeout,
                // which is why 0 is passed in that case.
                NetworkResponse response = error.networkResponse;
                LogUtils.e(url + " failed: " + error);
                if (cb != null) cb.onError(response == null ? 0 : response.statusCode, error);
            }
        }) {
            // The returned map replaces Volley's own headers for this request, so it holds only
            // User-Agent.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", Application.getInstance().getUserAgent());
                return headers;
            }
        };
        // one try: a resent POST would act twice
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // No cached answer is used, so every call reaches the server.
        request.setShouldCache(false);
        queue().add(request);
    }
}
