/*
 * Wraps an activity's content in a FrameLayout that watches touches. onPostCreate moves the decor
 * view's first child into a SwipeLayout. That layout takes over a rightward drag that begins near
 * the left edge and shifts the content by the finger's distance. On release it either finishes the
 * activity or puts the content back. The intercept and touch handlers share the down position and
 * the dragging flag.
 */
package com.zaltarel.blue.view.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe-to-go-back on the activities that allow it: a drag that starts at the left edge moves the
 * screen with the finger and, let go past a third of the width, closes the activity.
 */
public class SwipeBackHelper {

    public static void onCreate(Activity activity) {
    }

    /** The content exists now: it is put inside the layout that follows the drag. */
    public static void onPostCreate(Activity activity) {
        // Re-adding the wrapper at index 0 puts it in the content's former slot, drawn below any
        // other decor children.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(activity);
        layout.addView(content);
        decor.addView(layout, 0);
    }

    public static void onDestroy(Activity activity) {
    }

    private static class SwipeLayout extends FrameLayout {
        private final Activity mActivity;
        private final float mEdge;
        private final int mSlop;
        private float mDownX;
        private boolean mDragging;

        SwipeLayout(Activity activity) {
            super(activity);
            mActivity = activity;
            // 20 dp in pixels: at a density of 3, a down below x = 60 px counts as an edge touch.
            mEdge = 20 * getResources().getDisplayMetrics().density;
            mSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownX < mEdge && ev.getX() - mDownX > mSlop) {
                // The drag takes over only after a down near the edge has moved right by more than
                // the touch slop. From then on this layout, not the content, receives the events.
                mDragging = true;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // dx is clamped at 0, so moving back left of the starting point never shifts the
            // content left.
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    return mDownX < mEdge;
                case MotionEvent.ACTION_MOVE:
                    getChildAt(0).setTranslationX(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release past a third of the width closes the screen: on a 1080 px layout,
                    // dx must exceed 360 px. Otherwise the content snaps back to 0.
                    if (dx > getWidth() / 3f) mActivity.finish();
                    else getChildAt(0).setTranslationX(0);
                    mDragging = false;
                    return true;
            }
            return true;
        }
    }
}
