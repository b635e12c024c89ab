/*
 * Splash screen with two modes, chosen by AppUtils.isFirstStart(). On a first start it shows a
 * four-page guide: a pager whose adapter builds one SplashFragment per drawable and title, with a
 * radio group following the current page. On later starts it shows the second layout, shows mIVSF
 * only when the install channel has an entry in Constant.FirstPublish, and after a delay moves on
 * to the lock or main screen. Every finish uses a fade transition.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zaltarel.blue.framework.AppUtils;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Constant;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.stkj.xtools.Bind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪屏界面
 */
public class ActivitySplash extends BaseActivity {

    @Bind(id = R.id.viewpager)
    ViewPager mSplashView;
    @Bind(id = R.id.iv_sf)
    ImageView mIVSF;
    @Bind(id = R.id.indicator_container)
    RadioGroup mIndicatorContainer;
    @Bind(id = R.id.rl_first)
    RelativeLayout mRLFirst;
    @Bind(id = R.id.rl_second)
    RelativeLayout mRLSecond;
    /**
     * Drawables for the guide pages. The list's size sets both the page count and the offscreen
     * limit.
     */
    List<Integer> images = new ArrayList<>();
    /**
     * Read from a string array resource and indexed by page position, so it needs at least as many
     * entries as images.
     */
    String[] titles;
    /**
     * Cache of fragments by position, so getItem returns the same instance for a page instead of
     * building a new one.
     */
    Map<Integer, Fragment> mFragments;
    Fragment mFragment;
    Adapter mAdapter;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // mRLFirst and mRLSecond are the two alternatives. Only one is made visible per launch.
        if (AppUtils.isFirstStart()) {
            mRLFirst.setVisibility(View.VISIBLE);
            images.add(R.drawable.ic_splash1);
            images.add(R.drawable.ic_splash2);
            images.add(R.drawable.ic_splash3);
            images.add(R.drawable.ic_splash4);
            titles = getResources().getStringArray(R.array.splash_titles);
            mFragments = new HashMap<>();
            mAdapter = new Adapter(getSupportFragmentManager());
            mSplashView.setAdapter(mAdapter);
            // With the limit equal to the page count, all four pages stay alive once created.
            mSplashView.setOffscreenPageLimit(images.size());
            mSplashView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions 0 to 3 check the matching radio button. Any other position would
                    // leave the indicator unchanged.
                    switch (position) {
                        case 0:
                            mIndicatorContainer.check(R.id.rb_0);
                            break;
                        case 1:
                            mIndicatorContainer.check(R.id.rb_1);
                            break;
                        case 2:
                            mIndicatorContainer.check(R.id.rb_2);
                            break;
                        case 3:
                            mIndicatorContainer.check(R.id.rb_3);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            mRLSecond.setVisibility(View.VISIBLE);
            String channel = AppUtils.getChannel(this);
            // If FirstPublish has no value for this channel, the image is hidden.
            mIVSF.setVisibility(Constant.FirstPublish.getValue(channel) != null ? View.VISIBLE : View.GONE);
            // After 3000 ms, unless the splash was closed meanwhile, the lock screen opens when
            // Util.isLock() is set and the main screen otherwise, then the splash finishes.
            mRLSecond.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    if (Util.isLock())
                        ViewUtils.startActivity(ActivitySplash.this, new Intent(ActivitySplash.this, ActivityLock.class), R.anim.alpha_in, R.anim.alpha_out);
                    else
                        ViewUtils.startActivity(ActivitySplash.this, new Intent(ActivitySplash.this, ActivityMain.class), R.anim.alpha_in, R.anim.alpha_out);
                    finish();
                }
            }, 3000);
        }
    }

    public class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment for a position is built only once, with the drawable, title and
            // position as its arguments. For example, position 2 gets ic_splash3 and titles[2].
            if (!mFragments.containsKey(position)) {
                Bundle bundle = new Bundle();
                bundle.putInt("res", images.get(position));
                bundle.putString("title", titles[position]);
                bundle.putInt("pos", position);
                mFragment = new SplashFragment();
                mFragment.setArguments(bundle);
                mFragments.put(position, mFragment);
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // With POSITION_NONE, the pager treats every page as removed on a data change and
            // creates it again through getItem, which returns the cached fragment.
            return POSITION_NONE;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Putting the fade here gives every finish, including the one after the delayed start, the
        // same alpha transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
