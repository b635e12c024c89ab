/*
 * Hosts a swipeable pager whose pages and tab titles come from a subclass, with a sliding tab
 * strip bound to the pager. When the view loads, the page fragments are fetched once and kept. The
 * pager then gets an adapter backed by the child fragment manager, and only after that is the
 * strip attached, so it can read the adapter's pages and titles.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zaltarel.blue.view.PagerSlidingTabStrip;
import com.stkj.xtools.BindFragment;

public abstract class FragmentTitleStrip extends BindFragment {

    PagerSlidingTabStrip mPagerTitleStrip;
    ViewPager mPager;

    private Adapter mAdapter;
    private Fragment[] mFragments;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_title_strip;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mFragments = getPagerFragments();
        mPager = (ViewPager) _rootView.findViewById(R.id.pager);
        mPagerTitleStrip = (PagerSlidingTabStrip) _rootView.findViewById(R.id.pager_strip);

        mAdapter = new Adapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPagerTitleStrip.setViewPager(mPager);
    }


    public abstract String[] getFragmentTitles();

    /**
     * Called once per view creation; the returned array fixes the page count and the fragment
     * shown at each position.
     */
    protected abstract Fragment[] getPagerFragments();


    final class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        /**
         * Titles are asked for on every call, and a titles array shorter than the fragments array
         * makes that page show N/A instead of failing.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String s = "N/A";
            try {
                s = getFragmentTitles()[position];
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return s;
        }
    }


}
