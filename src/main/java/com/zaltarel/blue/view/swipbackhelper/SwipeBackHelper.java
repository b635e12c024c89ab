package com.zaltarel.blue.view.swipbackhelper;

import android.app.Activity;

/**
 * Hooks for swipe-to-go-back on the activities that allow it. Back is done with the back key and
 * the toolbar's arrow, so the hooks keep no state.
 */
public class SwipeBackHelper {

    public static void onCreate(Activity activity) {
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
