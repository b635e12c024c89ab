/*
 * Small helpers for the screen and the soft keyboard: the display width in pixels, and showing or
 * hiding the keyboard through InputMethodManager.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Width in pixels from the current display metrics, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void openSoftKeyboard(View view) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the keyboard of the activity's focused view, if any. */
    public static void closeSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
