package com.zaltarel.blue.view.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A coloured, not underlined piece of text that may run a listener when tapped.
 */
public class MyClickableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(View v);
    }

    private final int mColor;
    private final OnClickListener mListener;

    public MyClickableSpan(String text, int color) {
        this(text, color, null);
    }

    /** text is the spanned text itself; the span only colours it. */
    public MyClickableSpan(String text, int color, OnClickListener listener) {
        mColor = color;
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }
}
