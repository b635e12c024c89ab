// Stand-in for the xtools library's Http (not served by any registry): POST of a JSON body on a background thread; the JSON answer goes to the callback on the main thread.
package com.stkj.xtools;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
    private String mUrl;
    private JSONObject mJson;

    public Http url(String url) {
        mUrl = url;
        return this;
    }

    public Http JSON(JSONObject json) {
        mJson = json;
        return this;
    }

    public void post(final HttpCallBack callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(String.valueOf(mJson).getBytes("UTF-8"));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                final JSONObject answer = new JSONObject(body.toString("UTF-8"));
                if (callback != null) main.post(() -> callback.onResponse(answer));
            } catch (Exception e) {
                Log.e("Http " + mUrl + ": " + e);
            }
        }).start();
    }
}
