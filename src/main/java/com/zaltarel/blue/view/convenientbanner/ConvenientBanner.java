/*
 * Puts a ViewPager and a dot row in one frame, with the dots centred at the bottom. setPages
 * installs a CBPageAdapter, and updateIndicator rebuilds the dots whenever the pages, the dot
 * images or the shown page change. Turning is a runnable that advances one page and posts itself
 * again after mTurningTime while mTurning is set; stopTurning clears the flag and removes any
 * queued run.
 */
package com.zaltarel.blue.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A banner of pages that can turn by itself, with a row of dots at its bottom marking the page
 * shown. The last page turns on to the first.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum Transformer {
        DefaultTransformer
    }

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private int[] mIndicatorRes;
    private long mTurningTime;
    private boolean mTurning;

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends without posting again once turning stops or the pager has no pages.
            if (mTurning && mPager.getAdapter() != null && mPager.getAdapter().getCount() > 0) {
                // Wraps at the end: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount());
                postDelayed(this, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = margin;
        addView(mIndicator, params);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** The dot images: [0] for the other pages, [1] for the page shown. */
    public ConvenientBanner setPageIndicator(int[] res) {
        // res needs at least two entries, since the dots use index 0 and 1.
        mIndicatorRes = res;
        updateIndicator();
        return this;
    }

    /** Only the ViewPager's own slide exists, so the default transformer changes nothing. */
    public ConvenientBanner setPageTransformer(Transformer transformer) {
        // The argument is ignored; the call only allows chaining.
        return this;
    }

    public <H extends CBPageAdapter.Holder<T>> ConvenientBanner setPages(CBViewHolderCreator<H> creator, List<T> data) {
        mPager.setAdapter(new CBPageAdapter<T>(creator, data));
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        mIndicator.removeAllViews();
        // Without dot images or an adapter, no dots are shown, though the old ones are still
        // cleared.
        if (mIndicatorRes == null || mPager.getAdapter() == null) {
            return;
        }
        // 3dp padding on each side, so neighbouring dots sit 6dp apart.
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            dot.setImageResource(mIndicatorRes[i == mPager.getCurrentItem() ? 1 : 0]);
            mIndicator.addView(dot);
        }
    }

    public ConvenientBanner startTurning(long turningTime) {
        // Clearing first keeps at most one turn task queued, so calling startTurning twice does
        // not double the speed.
        stopTurning();
        mTurning = true;
        mTurningTime = turningTime;
        postDelayed(mTurnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurnTask);
    }

    public boolean isTurning() {
        return mTurning;
    }
}
