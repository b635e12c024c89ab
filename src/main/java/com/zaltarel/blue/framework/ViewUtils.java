/*
 * Wraps Android UI calls the screens repeat. Short toasts go through the application context, so
 * no activity is needed. A centred toast and a self-closing dialog share one icon-over-text view
 * built by tipView. Dialogs built with AlertDialog.Builder report button taps to the callback
 * interfaces declared here, and screens start with slide animations. The class keeps no state
 * between calls, and the make methods return their dialog unshown, so the caller must call show().
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarel.blue.R;

/**
 * Toasts, dialogs, a small context menu and screen changes with the app's slide animations.
 */
public class ViewUtils {

    /**
     * Receives the dialog of makeConfirm: onPositive from the first button, onNegative from the
     * second, each with the dialog so the receiver can act on it.
     */
    public interface ButtonCallback {
        void onPositive(Dialog d);

        void onNegative(Dialog d);
    }

    /**
     * One-button form for makeAlert; there a null callback is allowed.
     */
    public interface OKButtonCallback {
        void onPositive(Dialog d);
    }

    /**
     * Listener for one label of showContextMenu; the popup is already dismissed when it runs.
     */
    public interface PopupWindowClickListener {
        void onClick(View v);
    }

    /**
     * error, info and success differ only in name; each ends in the same short toast.
     */
    public static void error(String msg) {
        toast(msg);
    }

    public static void error(int resId) {
        toast(Application.getInstance().getString(resId));
    }

    public static void info(String msg) {
        toast(msg);
    }

    public static void info(int resId) {
        toast(Application.getInstance().getString(resId));
    }

    public static void success(String msg) {
        toast(msg);
    }

    /**
     * Uses the application context rather than an activity, so any caller can raise it without
     * holding a screen.
     */
    private static void toast(String msg) {
        Toast.makeText(Application.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /** A toast with an icon above its text. */
    public static void show(String msg, int drawable) {
        // A bare Toast with a custom view from tipView, centred with no offset instead of placed
        // by its default gravity.
        Toast toast = new Toast(Application.getInstance());
        toast.setView(tipView(Application.getInstance(), msg, drawable));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** A dialog with an icon and a text that closes itself after a moment. */
    public static void alert(Context context, String msg, int drawable) {
        // Uses the app's dialogStyle theme; the close is posted on the content view, so it runs on
        // the UI thread 1500 ms after show().
        final Dialog dialog = new Dialog(context, R.style.dialogStyle);
        View view = tipView(context, msg, drawable);
        dialog.setContentView(view);
        dialog.show();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the dialog was already closed within those 1500 ms.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }

    /** Tells what a task earned: its title, the coins and the experience. */
    public static void showReward(String title, int coin, int exp) {
        // A plain short toast; for example, title "Task", coin 5 and exp 10 give "Task  狼币+5
        // 经验+10".
        toast(title + "  狼币+" + coin + "  经验+" + exp);
    }

    /**
     * Vertical, centred LinearLayout on the black_tran background with 16dp padding: the icon
     * first, then white text with half that padding above it.
     */
    private static View tipView(Context context, String msg, int drawable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // dip2px rounds to the nearest pixel: at density 2.0, 16dp is 32 px, so the text gets 16
        // px above it.
        int padding = Util.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(R.color.black_tran);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawable);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(context.getResources().getColor(R.color.white));
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        return layout;
    }

    public static void startActivity(Activity activity, Intent intent) {
        // Default transition: slide_in_right for the new screen, slide_out_right for the old one.
        startActivity(activity, intent, R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public static void startActivity(Activity activity, Intent intent, int animIn, int animOut) {
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity, because it applies to the
        // transition just requested.
        activity.overridePendingTransition(animIn, animOut);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        // The result comes back to this activity's onActivityResult with requestCode; the slide
        // animation is the same as in startActivity.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /** A borderless dialog holding the given view, most of the screen wide. */
    public static Dialog makeDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity, R.style.dialogStyle);
        dialog.setContentView(view);
        // Width is four fifths of the screen width in pixels, for example 1080 gives 864;
        // multiplying before dividing keeps integer precision, and the height wraps the view.
        // setLayout comes after setContentView.
        dialog.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static Dialog makeConfirm(Context context, String title, String msg, ButtonCallback callback) {
        // Fills in the default positive and negative labels.
        return makeConfirm(context, title, msg, "确定", "取消", callback);
    }

    /** A question with two buttons; either closes the dialog and then calls back. */
    public static Dialog makeConfirm(Context context, String title, String msg, String positive, String negative,
                                     final ButtonCallback callback) {
        // callback is used without a null check, so this makeConfirm needs one.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DialogInterface given to an AlertDialog button listener is the
                        // AlertDialog itself, so the cast to Dialog holds.
                        callback.onPositive((Dialog) dialog);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegative((Dialog) dialog);
                    }
                }).create();
    }

    public static Dialog makeAlert(Context context, String title, String msg, String ok) {
        // Passes a null callback, so the button only closes the dialog.
        return makeAlert(context, title, msg, ok, null);
    }

    /** A message with one button; the button closes it and then calls back, if asked to. */
    public static Dialog makeAlert(Context context, String title, String msg, String ok,
                                   final OKButtonCallback callback) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback is null when the four-argument makeAlert is used.
                        if (callback != null) {
                            callback.onPositive((Dialog) dialog);
                        }
                    }
                }).create();
    }

    /** A row of labels just below the anchor; a tap closes it and runs the label's listener. */
    public static void showContextMenu(Context context, View anchor, String[] labels,
                                       final PopupWindowClickListener... listeners) {
        LinearLayout layout = new LinearLayout(context);
        // The popup wraps its row and is focusable (last argument true), so it takes touches and
        // the back key while shown.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = Util.dip2px(context, 10);
        // One TextView per label; labels and listeners pair by index, and a label with no listener
        // at its index only closes the popup.
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setTextColor(context.getResources().getColor(R.color.white));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (index < listeners.length) {
                        listeners[index].onClick(v);
                    }
                }
            });
            layout.addView(item);
        }
        // setOutsideTouchable lets a touch outside close the popup; a background drawable is set
        // with it because PopupWindow has needed one for that on older Android versions.
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.sys_dark_black)));
        popup.setOutsideTouchable(true);
        // Drops the popup below the anchor, aligned to its left edge.
        popup.showAsDropDown(anchor);
    }

    public static boolean setButtonEnable(TextView button) {
        // Enabled state, tag true, primary background and white text; returns the new state, true.
        button.setEnabled(true);
        button.setTag(true);
        button.setBackgroundResource(R.color.colorPrimary);
        button.setTextColor(button.getResources().getColor(R.color.white));
        return true;
    }

    public static boolean setButtonDisable(TextView button) {
        // Reverse of setButtonEnable: tag false, disabled background and text colour; returns
        // false.
        button.setEnabled(false);
        button.setTag(false);
        button.setBackgroundResource(R.drawable.button_disabled);
        button.setTextColor(button.getResources().getColor(R.color.button_disabled_text));
        return false;
    }
}
