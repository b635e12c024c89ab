/*
 * Builds a vertical page inside this scroll view: a header frame (the zoom view under the header
 * view) followed by the content view. While the page is scrolled to the top, onTouchEvent turns a
 * downward finger move into extra height for the header frame, measured against the frame's first
 * recorded height, and consumes the move so the page does not scroll; release restores that
 * height. onScrollChanged shifts the frame down by half the scroll when parallax is on.
 */
package com.zaltarel.blue.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page whose top is a zoom view (a picture) with a header view over it, followed by
 * the content view. Pulling down at the top stretches the zoom view; letting go puts it back.
 * With parallax the top moves at half speed when scrolled.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final FrameLayout mHeaderContainer;
    private final LinearLayout mRoot;
    private View mHeaderView, mZoomView, mContentView;
    private boolean mParallax = true;
    private int mHeaderHeight;
    /**
     * -1 means no last position yet; it is reset on release so each gesture starts fresh.
     */
    private float mLastY = -1;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mHeaderContainer.setClipChildren(true);
        mRoot.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRoot, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View zoomView) {
        if (mZoomView != null) mHeaderContainer.removeView(mZoomView);
        mZoomView = zoomView;
        // Index 0 keeps the zoom view under the header view.
        mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) mHeaderContainer.removeView(mHeaderView);
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) mRoot.removeView(mContentView);
        mContentView = contentView;
        mRoot.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParallax(boolean parallax) {
        mParallax = parallax;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mParallax) {
            // Moving the frame down by half the scroll makes it leave the screen at half the speed
            // of the content.
            mHeaderContainer.setTranslationY(t / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture measures from itself, giving dy 0.
                if (mLastY < 0) mLastY = ev.getY();
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // Only at the top with a zoom view: a downward move stretches, and an upward one
                // shrinks while still stretched.
                if (getScrollY() == 0 && mZoomView != null && (dy > 0 || isZoomed())) {
                    // The unstretched height is taken once, at the first pull.
                    if (mHeaderHeight == 0) mHeaderHeight = mHeaderContainer.getHeight();
                    // The header grows by half the finger's move and never drops below its
                    // unstretched height: a 200-pixel header pulled 40 pixels becomes 220.
                    setHeaderHeight(Math.max(mHeaderHeight, mHeaderContainer.getHeight() + (int) (dy / 2)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Snaps back without animation.
                if (isZoomed()) setHeaderHeight(mHeaderHeight);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isZoomed() {
        // False until the first pull has recorded the unstretched height.
        return mHeaderHeight > 0 && mHeaderContainer.getHeight() > mHeaderHeight;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
    }
}
