// Stand-in for the xtools library's Log (not served by any registry): debug logging to android.util.Log.
package com.stkj.xtools;

public class Log {
    private static final String TAG = "xtools";

    public static void from(Object owner, String msg) {
        android.util.Log.d(owner.getClass().getSimpleName(), msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(int value) {
        e(String.valueOf(value));
    }
}
