/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager builds one tab per adapter page
 * and listens for page changes. Each page change, tap or style setter runs updateTabStyles, which
 * resizes and recolours every tab and asks for a redraw; onDraw then paints an underline below the
 * current tab. The tabs sit in a LinearLayout inside this horizontal scroll view, and a newly
 * selected page's tab is scrolled toward the middle.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.blue.R;

/**
 * A scrolling row of page titles over a ViewPager: a tap on a title opens its page, and the
 * current page's title is coloured and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private int mTextColor;
    private int mSelectTextColor;
    private float mTextSize = 15;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport, a few tabs are stretched to the strip's width, and the weight of 1
        // on each tab shares the extra space evenly.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view skips its own onDraw by default; without this the underline would never be
        // painted.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextColor = getResources().getColor(R.color.fontColor);
        mSelectTextColor = getResources().getColor(R.color.colorPrimary);
        // The underline is 2dp, e.g. 6 pixels at density 3.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectTextColor(int color) {
        mSelectTextColor = color;
        updateTabStyles();
    }

    /** Title size in sp. */
    public void setTextSize(int size) {
        mTextSize = size;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: with a 400-pixel strip and a tab at left 500 and width 100,
                    // the scroll goes to 500 - 150 = 350, and the scroll view keeps the position
                    // within its content.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page fires onPageSelected above, which restyles the tabs.
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Without a pager, the first tab counts as current.
        int current = mPager == null ? 0 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setTextColor(i == current ? mSelectTextColor : mTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mPager == null ? null : mTabsContainer.getChildAt(mPager.getCurrentItem());
        if (tab != null) {
            mIndicatorPaint.setColor(mSelectTextColor);
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
