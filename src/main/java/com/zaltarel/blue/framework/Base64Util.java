/*
 * Converts strings to and from single-line Base64 using the platform default charset. Null or
 * empty input returns an empty string, and so does any encoding or decoding failure, after its
 * stack trace is printed.
 */
package com.zaltarel.blue.framework;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Util {
    /**
     * 字符串转换成Base64编码的字符串
     */
    public static String encodeToString(String str) {
        String res = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                res = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return res;
    }

    public static String decodeToString(String str) {
        String res = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                res = new String(Base64.decode(str.getBytes(), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}
