/*
 * Builds request bodies from key/value pairs and sends multipart uploads. KV pairs feed makeJson,
 * which turns them into a JSON object, and makeUrlParams, which turns them into a query string.
 * execMultipart writes a list of MultipartParameter parts as a multipart/form-data POST on a new
 * thread and posts the parsed JSON answer, or the error, back to the main thread through a
 * RequestCallback.
 */
package com.zaltarel.blue.framework;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zaltarel.blue.volley.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpUtil {

    /**
     * A key with a value of any type; the value's runtime type decides how makeJson and
     * makeUrlParams write it.
     */
    public static class KV {
        public String key;
        public Object value;

        public static KV make(String key, Object value) {
            KV kv = new KV();
            kv.key = key;
            kv.value = value;
            return kv;
        }
    }

    /** A JSON body of the pairs: strings, numbers and booleans keep their type; lists and beans become JSON arrays and objects. */
    public static JSONObject makeJson(KV... kvs) {
        JSONObject jo = new JSONObject();
        try {
            for (KV kv : kvs) {
                Object v = kv.value;
                // Types JSONObject takes as they are pass straight through; anything else is
                // written to JSON text by fastjson and read back by JSONTokener, so a List of 1
                // and 2 becomes the JSONArray [1,2]. DisableCircularReferenceDetect writes a
                // repeated object in full each time instead of as a $ref.
                if (v != null && !(v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof JSONObject)) {
                    v = new JSONTokener(JSON.toJSONString(v, SerializerFeature.DisableCircularReferenceDetect)).nextValue();
                }
                // JSONObject.put with a null value removes the key, so null pairs are left out of
                // the body.
                jo.put(kv.key, v);
            }
        } catch (JSONException e) {
            // A NaN or infinite number, or a null key, fails the put and is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        return jo;
    }

    /** k=v&k=v, URL-encoded; pairs with a null value are left out. */
    public static String makeUrlParams(KV... kvs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (KV kv : kvs) {
                if (kv.value == null) continue;
                if (sb.length() > 0) sb.append('&');
                // Example: ("q","a b"), ("n",null), ("p",2) gives q=a+b&p=2, since URLEncoder
                // writes a space as +.
                sb.append(URLEncoder.encode(kv.key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(kv.value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch doesn't run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** POSTs the parts as multipart/form-data on a new thread; the JSON answer goes to cb on the main thread. */
    public static void execMultipart(final String url, final ArrayList<MultipartParameter> parts, final RequestCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the failure comes before a response code, so onError gets 0 for
                // connection errors.
                int status = 0;
                try {
                    // The boundary must not occur inside any part's bytes; the time stamp makes a
                    // clash unlikely.
                    String boundary = "----blue" + System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("User-Agent", Application.getInstance().getUserAgent());
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    for (MultipartParameter p : parts) {
                        // Each part is the boundary line and a Content-Disposition with its name,
                        // then either a filename, a Content-Type and the file bytes, or a blank
                        // line and the text value, and a closing CRLF.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"").getBytes("UTF-8"));
                        if (p.data != null) {
                            // An explicit content type wins; otherwise it is guessed from the file
                            // name, e.g. a.jpg gives image/jpeg, and an unknown name falls back to
                            // application/octet-stream.
                            String type = p.contentType != null ? p.contentType : URLConnection.guessContentTypeFromName(p.fileName);
                            out.write(("; filename=\"" + p.fileName + "\"\r\nContent-Type: "
                                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
                            out.write(p.data);
                        } else {
                            // The value goes as its String.valueOf text.
                            out.write(("\r\n\r\n" + p.value).getBytes("UTF-8"));
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    // The boundary with two trailing dashes marks the end of the body.
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request if it isn't sent yet; any status but 200,
                    // other 2xx codes included, goes to onError with that status.
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    in.close();
                    // The whole answer must be one JSON object; anything else throws JSONException
                    // and reaches onError with status 200.
                    final JSONObject result = new JSONObject(bytes.toString("UTF-8"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null cb means the answer is dropped.
                            if (cb != null) cb.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.e(url + " failed: " + e);
                    // Copied to a final local so the posted Runnable can read it.
                    final int code = status;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) cb.onError(code, e);
                        }
                    });
                }
            }
        }).start();
    }
}
