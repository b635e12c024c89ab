// Stand-in for the kankan wheel library's WheelView (not served by any registry): a vertical picker of five items around the current one; a drag or setCurrentItem changes it.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's wheel, which scrolls smoothly, flings and can be set to wrap around, this
 * stub jumps straight to the nearest item while a finger drags, has no fling or animation, and
 * always stops at the first and last items.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final int mItemHeight;
    private AbstractWheelTextAdapter mAdapter;
    private int mCurrent;
    private float mDownY;
    private int mDownItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        showItems();
    }

    /** Does nothing for an index out of range or equal to the current one. */
    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrent) return;
        int old = mCurrent;
        mCurrent = index;
        showItems();
        for (OnWheelChangedListener l : new ArrayList<>(mChangingListeners)) l.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        for (int i = mCurrent - VISIBLE_ITEMS / 2; i <= mCurrent + VISIBLE_ITEMS / 2; i++) {
            TextView item = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i) : new TextView(getContext());
            item.setTextColor(i == mCurrent ? 0xFF000000 : 0xFFAAAAAA);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    /** Dragging by one item height moves one item; up moves on to later items. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrent;
                for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) l.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                int target = mDownItem - Math.round((event.getY() - mDownY) / mItemHeight);
                setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, target)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) l.onScrollingFinished(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
