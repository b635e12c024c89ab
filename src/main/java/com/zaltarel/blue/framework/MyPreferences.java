package com.zaltarel.blue.framework;

import android.content.Context;

/**
 * Remembers which guide overlays (keyed by screen class name plus a tag) were already shown.
 */
public class MyPreferences {

    private static final String PREFERENCE_GUIDE = "guide";

    public static boolean activityIsGuided(Context context, String key) {
        return context.getSharedPreferences(PREFERENCE_GUIDE, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setIsGuided(Context context, String key) {
        context.getSharedPreferences(PREFERENCE_GUIDE, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
