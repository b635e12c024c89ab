/*
 * Builds a swipe-to-reveal list row. The constructor wraps the background and top views in a
 * DragLayout, tags that layout with this holder and wraps it in a plain ViewHolder, so getHolder
 * can recover the holder from it. DragLayout decides in onInterceptTouchEvent whether a gesture is
 * a sideways drag, moves the top view in onTouchEvent and, on release, animates it fully open or
 * back to closed.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row whose top view can be dragged sideways to uncover the background view under it
 * (e.g. a delete button). The RecyclerView gets getDragViewHolder(); getHolder finds this holder
 * again from it.
 */
public abstract class RecyclerViewDragHolder {

    public static final int EDGE_RIGHT = 2;

    private final RecyclerView.ViewHolder mDragViewHolder;

    /**
     * @param direction EDGE_RIGHT: the background sits at the right and the top view moves left;
     *                  any other value the other way round.
     */
    public RecyclerViewDragHolder(Context context, View bgView, View topView, int direction) {
        DragLayout layout = new DragLayout(context, bgView, topView, direction);
        // getHolder depends on this tag, so the row view's tag must not be set to anything else.
        layout.setTag(this);
        mDragViewHolder = new RecyclerView.ViewHolder(layout) {
        };
        // initView runs inside this constructor, so it runs before a subclass's own field
        // initializers and constructor body.
        initView(layout);
    }

    public RecyclerView.ViewHolder getDragViewHolder() {
        return mDragViewHolder;
    }

    public static RecyclerViewDragHolder getHolder(RecyclerView.ViewHolder holder) {
        return (RecyclerViewDragHolder) holder.itemView.getTag();
    }

    /** Finds the row's views; itemView holds both the background and the top view. */
    public abstract void initView(View itemView);

    private static class DragLayout extends FrameLayout {
        private final View mBgView, mTopView;
        private final int mSign, mTouchSlop;
        private float mDownX, mDownY, mStartTranslation;
        private boolean mDragging;

        DragLayout(Context context, View bgView, View topView, int direction) {
            super(context);
            mBgView = bgView;
            mTopView = topView;
            // -1 moves the top view left to show a background on the right; 1 moves it right.
            mSign = direction == EDGE_RIGHT ? -1 : 1;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            ViewGroup.LayoutParams bg = bgView.getLayoutParams();
            addView(bgView, new LayoutParams(bg == null ? LayoutParams.WRAP_CONTENT : bg.width,
                    LayoutParams.MATCH_PARENT, direction == EDGE_RIGHT ? Gravity.RIGHT : Gravity.LEFT));
            addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Starting from the current translation lets a drag on an open row continue
                    // from where it lies.
                    mStartTranslation = mTopView.getTranslationX();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    // A drag starts only once the horizontal move passes the touch slop and is
                    // larger than the vertical one; from then on the RecyclerView may not take the
                    // gesture to scroll.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int width = mBgView.getWidth();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Claiming the down event makes the row receive the rest of the gesture when
                    // no child takes it.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float t = mStartTranslation + ev.getX() - mDownX;
                    // Clamped between closed and fully open: with EDGE_RIGHT and a 120-pixel
                    // background, a finger moved 150 pixels left from closed gives -150, held at
                    // -120.
                    mTopView.setTranslationX(mSign < 0 ? Math.max(-width, Math.min(0, t)) : Math.min(width, Math.max(0, t)));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A row opened past half the background snaps open, else closed: at -80 with
                    // width 120, 80 > 60, so it animates to -120; at -50 it goes back to 0.
                    boolean open = Math.abs(mTopView.getTranslationX()) > width / 2f;
                    mTopView.animate().translationX(open ? mSign * width : 0).setDuration(150).start();
                    mDragging = false;
                    return true;
            }
            return super.onTouchEvent(ev);
        }
    }
}
