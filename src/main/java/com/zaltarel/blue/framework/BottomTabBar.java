/*
 * Switches the main screen's content between five tab fragments as the radio group's checked
 * button changes. One shared bar per activity listens on the group: build checks a button, which
 * fires onCheckedChanged, which hides the shown fragment and shows the chosen one, or adds it
 * first, in one transaction. mFragments keeps each position's fragment and mCurrentPosition the
 * shown one, so a bar makes each fragment only once.
 */
package com.zaltarel.blue.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioGroup;

import com.zaltarel.blue.FragmentTab0;
import com.zaltarel.blue.FragmentTab1;
import com.zaltarel.blue.FragmentTab2;
import com.zaltarel.blue.FragmentTab3;
import com.zaltarel.blue.FragmentToy;
import com.zaltarel.blue.R;

/**
 * The main screen's bottom bar: five tabs (home, circles, toys, messages, me), each showing its
 * fragment in the content frame; a fragment is made on first use and then hidden or shown.
 */
public class BottomTabBar implements RadioGroup.OnCheckedChangeListener {
    /**
     * Radio button ids in tab order; a position is an index into this array, so build with a
     * position outside 0..4 throws.
     */
    private static final int[] TABS = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    public static BottomTabBar sInstance;
    public final SparseArray<Fragment> mFragments = new SparseArray<>();
    /**
     * -1 means nothing is shown yet, so the first switch has nothing to hide.
     */
    public int mCurrentPosition = -1;
    private final FragmentActivity mActivity;
    private final FragmentManager mFragmentManager;
    private final RadioGroup mGroup;

    private BottomTabBar(FragmentActivity activity, FragmentManager fm) {
        mActivity = activity;
        mFragmentManager = fm;
        mGroup = (RadioGroup) activity.findViewById(R.id.rg_tabs);
        mGroup.setOnCheckedChangeListener(this);
    }

    /** Shows the tab at position, making the bar for this activity first if needed. */
    public static void build(FragmentActivity activity, FragmentManager fm, int position) {
        // A different activity gets a new bar, so a recreated activity doesn't reuse the old
        // activity's group or fragments.
        if (sInstance == null || sInstance.mActivity != activity) sInstance = new BottomTabBar(activity, fm);
        sInstance.mGroup.check(TABS[position]);
    }

    public static void release() {
        sInstance = null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = 0;
        while (position < TABS.length && TABS[position] != checkedId) position++;
        // Skips ids not in TABS (the group passes -1 when its check is cleared) and a re-check of
        // the tab already shown.
        if (position == TABS.length || position == mCurrentPosition) return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mCurrentPosition >= 0) ft.hide(mFragments.get(mCurrentPosition));
        Fragment f = mFragments.get(position);
        if (f == null) {
            f = newTab(position);
            mFragments.put(position, f);
            ft.add(R.id.fl_tab_content, f);
        } else {
            ft.show(f);
        }
        // commitAllowingStateLoss lets a switch made after the state was saved go through instead
        // of throwing; that change is then not part of the saved state.
        ft.commitAllowingStateLoss();
        mCurrentPosition = position;
    }

    /**
     * Position 2 is the toy tab, so positions 3 and 4 give FragmentTab2 and FragmentTab3; any
     * position past 3 gives FragmentTab3.
     */
    private static Fragment newTab(int position) {
        switch (position) {
            case 0:
                return new FragmentTab0();
            case 1:
                return new FragmentTab1();
            case 2:
                return new FragmentToy();
            case 3:
                return new FragmentTab2();
            default:
                return new FragmentTab3();
        }
    }
}
