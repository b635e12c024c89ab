// Stand-in for the jarrah photo library's PopupUtil (not served by any registry): bottom popups holding a view or a list of choices.
package com.jarrah.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupUtil {

    public interface Callback {
        void onClick(Integer id, String title);
    }

    /** A dialog at the bottom of the screen, full width, showing the view. */
    public static Dialog makePopup(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /** One line per title; a tap closes the popup and hands the id at the same index and the title to the callback. */
    public static Dialog makePopup(Context context, final Integer[] ids, final String[] titles, final Callback callback) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        final Dialog dialog = makePopup(context, list);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                callback.onClick(ids[index], titles[index]);
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }
}
