package com.zaltarel.blue.framework;

import android.util.Log;

import com.zaltarel.blue.BuildConfig;

/**
 * Log lines under one tag, written only while BuildConfig.LOG_DEBUG is on.
 */
public class LogUtils {
    private static final String TAG = "blue";

    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (BuildConfig.LOG_DEBUG) Log.e(TAG, String.valueOf(msg));
    }
}
