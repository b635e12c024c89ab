/*
 * Measures and places the visible children in rows, doing the same walk twice. onMeasure finds
 * where lines break and sizes the group from them. onLayout repeats the breaks and places each
 * child at its measured size. GONE children take no space.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (labels) out left to right and wraps to a new line when a child no longer
 * fits, with a small gap between children and lines.
 */
public class AutoWrapViewGroup extends ViewGroup {

    /**
     * 8dp truncated to whole pixels: at density 2.75 it is 22.
     */
    private final int mGap;

    public AutoWrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every child goes on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > 0 means the line already holds a child, so a child wider than the line sits
            // alone on it instead of leaving an empty line above.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            // x includes the gap after each child, and usedWidth takes it off again. With max 100
            // and gap 8, widths 40, 40 and 30 give x 48, then 96, then 38 on a new line, so
            // usedWidth is 88.
            x += w + mGap;
            usedWidth = Math.max(usedWidth, x - mGap);
            lineHeight = Math.max(lineHeight, h);
        }
        // resolveSize keeps the content size under an AT_MOST limit and uses the given size under
        // EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right bound in the group's own coordinates, with x starting after the left padding; at
        // the measured width the lines break where onMeasure broke them.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
