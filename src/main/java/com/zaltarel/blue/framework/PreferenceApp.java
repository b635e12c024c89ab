/*
 * Keeps app-wide settings, not tied to the user, in the "pre_app" SharedPreferences file of the
 * Application instance. setParam writes a String or Integer, getParam reads back with the type of
 * the default it is given, and remove drops a key.
 */
package com.zaltarel.blue.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values (not tied to the user): strings and ints, typed by the value or the default given.
 */
public class PreferenceApp {

    private static final String PREFERENCE_APP = "pre_app";

    private static SharedPreferences sp() {
        return Application.getInstance().getSharedPreferences(PREFERENCE_APP, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        }
        // apply writes to disk in the background, while reads right after it already see the new
        // value.
        editor.apply();
    }

    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        if (defaultObject instanceof String) {
            // A key stored as the other type throws ClassCastException here; a default that is
            // neither String nor Integer returns null.
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return null;
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
