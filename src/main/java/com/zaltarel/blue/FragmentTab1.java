/*
 * Hosts three child fragments in a ViewPager and keeps a bar of three radio buttons in step with
 * it. Checking a button moves the pager through SwitchListener, and selecting a page checks the
 * matching button through onPageSelected. The two paths trigger each other, but the loop stops
 * because setting a RadioButton to the state it already has does not notify its listener.
 * SwitchAdapter builds the pages (circle, hot posts, followed posts) when they are first needed
 * and caches them in mFragments by position.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.LogUtils;
import com.stkj.xtools.Bind;

import java.util.HashMap;
import java.util.Map;

public class FragmentTab1 extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Page positions, also used to map each switch button to its page; they must agree with
     * getItem's cases and the count of 3.
     */
    public final static int CIRCLE = 0;
    public final static int HOT = 1;
    public final static int FOLLOW = 2;

    @Bind(id = R.id.fragmentPager)
    private ViewPager mFragmentPager;
    @Bind(id = R.id.switchBar)
    private View mSwitchBar;
    public SwitchBarHolder switchBarHolder;
    private SwitchListener mSwitchListener;
    private FragmentPagerAdapter mAdapter;

    /**
     * Scratch slot that holds the fragment getItem has just built.
     */
    Fragment mFragment;

    /**
     * Cache keyed by page position, so getItem returns the same fragment instance each time it is
     * asked for a position.
     */
    Map<Integer, Fragment> mFragments = new HashMap<>();

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_tab1;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mAdapter = new SwitchAdapter(getChildFragmentManager());
        // A limit of 3 covers both other pages, so all three pages stay alive once they have been
        // created.
        mFragmentPager.setOffscreenPageLimit(3);
        mFragmentPager.setAdapter(mAdapter);
        mFragmentPager.addOnPageChangeListener(this);
        // The holder must exist before the listeners are attached, because it supplies the buttons
        // to register on.
        switchBarHolder = new SwitchBarHolder(mSwitchBar);
        mSwitchListener = new SwitchListener();
        switchBarHolder.switchCircle.setOnCheckedChangeListener(mSwitchListener);
        switchBarHolder.switchHot.setOnCheckedChangeListener(mSwitchListener);
        switchBarHolder.switchFollow.setOnCheckedChangeListener(mSwitchListener);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 to 2 occur, since getCount returns 3; any other value would leave the
        // bar unchanged.
        switch (position) {
            case CIRCLE:
                switchBarHolder.switchCircle.setChecked(true);
                break;
            case HOT:
                switchBarHolder.switchHot.setChecked(true);
                break;
            case FOLLOW:
                switchBarHolder.switchFollow.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.i("hidden-------------------------- " + hidden);
    }

    private class SwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The uncheck event of the previous button is ignored; only the newly checked button
            // moves the pager.
            if (isChecked) {
                if (buttonView == switchBarHolder.switchCircle) {
                    mFragmentPager.setCurrentItem(CIRCLE);
                }
                if (buttonView == switchBarHolder.switchHot) {
                    mFragmentPager.setCurrentItem(HOT);
                }
                if (buttonView == switchBarHolder.switchFollow) {
                    mFragmentPager.setCurrentItem(FOLLOW);
                }
            }
        }
    }

    private class SwitchAdapter extends FragmentPagerAdapter {

        public SwitchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (mFragments.containsKey(position)) {
                return mFragments.get(position);
            } else {

                switch (position) {
                    case CIRCLE:
                        mFragment = FragmentCircle.newInstance();
                        break;
                    case HOT:
                        mFragment = FragmentHotPost.newInstance();
                        break;
                    case FOLLOW:
                        mFragment = FragmentFollowPost.newInstance();
                        break;
                }
                mFragments.put(position, mFragment);
                return mFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the CIRCLE, HOT and FOLLOW positions.
            return 3;
        }
    }

    public static class SwitchBarHolder {

        public RadioButton switchCircle;
        public RadioButton switchHot;
        public RadioButton switchFollow;

        /**
         * The ids switch0, switch1 and switch2 map in that order to the circle, hot and follow
         * buttons.
         */
        private SwitchBarHolder(View view) {
            switchCircle = (RadioButton) view.findViewById(R.id.switch0);
            switchHot = (RadioButton) view.findViewById(R.id.switch1);
            switchFollow = (RadioButton) view.findViewById(R.id.switch2);
        }
    }

}
