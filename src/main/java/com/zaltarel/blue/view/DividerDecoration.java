/*
 * Draws a thin divider below each row of a vertical RecyclerView: getItemOffsets makes a one-pixel
 * gap under every row, and onDraw paints that gap, in the img_bg colour, after the rows are laid
 * out.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltarel.blue.R;

/**
 * A one-pixel line under each row of a vertical list, starting leftInset pixels from the left.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mLeftInset;

    public DividerDecoration(Context context) {
        this(context, 0);
    }

    public DividerDecoration(Context context, int leftInset) {
        mPaint.setColor(context.getResources().getColor(R.color.img_bg));
        mLeftInset = leftInset;
    }

    /**
     * The gap is reserved under every row, the last one included, so the line painted in onDraw
     * never covers row content.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts below the row's bottom margin, in the pixel row reserved by
            // getItemOffsets.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + 1, mPaint);
        }
    }
}
