/*
 * Shows one circle's posts on three swipeable pages (all, fresh, essence), picking the circle by
 * the "circle_id" intent extra. The circle is fetched first, and the pager, its adapter and the
 * toolbar radio buttons are wired up only once that request succeeds, because every page fragment
 * gets the loaded circle as an argument. The radio buttons and the pager drive each other, so
 * tapping a button and swiping stay in sync. The publish button and the tip menu item both act
 * only once the circle is loaded.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActivityPost extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Built in onViewDidLoad but attached to the pager only after the circle arrives, so getItem
     * never runs while mCircle is null.
     */
    private FragmentPagerAdapter mAdapter;

    //0全部 1全部新鲜 2全部精华
    public static final int POSTALL = 0;
    public static final int POSTFRESH = 1;
    public static final int POSTESSENCE = 2;

    VolleyUtils mHttp = new VolleyUtils();

    //viewpager控件
    @Bind(id = R.id.postviewpager)
    private ViewPager mFragmentPager;


    /**
     * Scratch slot used only inside getItem to hold the fragment being built before it is cached.
     */
    Fragment mFragment;
    /**
     * Page fragments keyed by pager position, filled lazily by getItem; setJoin reaches only the
     * fragments stored here.
     */
    Map<Integer, Fragment> mFragments;

    public SwitcherBarHolder switcherBarHolder;
    private SwitchListener switchListener;

    int mCircle_id;

    @Bind(id = R.id.iv_publish, onClick = "click")
    ImageView mIVPublish;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_post;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // Falls back to 0 when the extra is absent, and that id is still sent to the server.
        mCircle_id = getIntent().getIntExtra("circle_id", 0);

        mFragments = new HashMap<>();
        mAdapter = new POSTSwitchApater(getSupportFragmentManager());

        requestCircle();
    }

    @Override
    public Context getCls() {
        return this;
    }

    Circle mCircle;

    /**
     * Parses the reply as JsonResult<SingleBean<Circle>>. A code of 0 with a null item does
     * nothing, so the pager stays empty and no error is shown.
     */
    private void requestCircle() {
        mHttp.get("http://api.circles.example:6969/circle", HttpUtil.makeUrlParams(
                                        HttpUtil.KV.make("circle_id", mCircle_id)
                                ),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<SingleBean<Circle>> jsonBean
                                = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<Circle>>>() {
                                });
                        if (jsonBean.getCode() == 0) {
                            if (jsonBean.getExtra().getItem() != null) {
                                mCircle = jsonBean.getExtra().getItem();
                                // mCircle is assigned before the adapter is set, so each fragment
                                // that getItem creates carries the loaded circle.
                                mFragmentPager.setAdapter(mAdapter);

                                // With three pages, a limit of 3 keeps every created page alive
                                // instead of letting the pager destroy and rebuild it.
                                mFragmentPager.setOffscreenPageLimit(3);
                                // Registered only here, so onPageSelected cannot run before
                                // switcherBarHolder exists.
                                mFragmentPager.addOnPageChangeListener(ActivityPost.this);

                                // Looks the three radio buttons up inside the toolbar view.
                                switcherBarHolder = new SwitcherBarHolder(mToolbar);
                                //事件监听
                                switchListener = new SwitchListener();
                                switcherBarHolder.switchall.setOnCheckedChangeListener(switchListener);
                                switcherBarHolder.switchfresh.setOnCheckedChangeListener(switchListener);
                                switcherBarHolder.switchessence.setOnCheckedChangeListener(switchListener);
                            }
                        } else {
                            // Any nonzero code shows the server's message and leaves the screen
                            // without pages.
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                }
        );
    }

    /*
     * FragmentPageAdapter
     */
    private class POSTSwitchApater extends FragmentPagerAdapter {

        public POSTSwitchApater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached instance when a position was already built, so repeated calls
            // give the same fragment. getCount limits positions to 0–2, and each one has a case
            // below.
            if (!mFragments.containsKey(position)) {
                switch (position) {
                    case POSTALL:
                        mFragment = FragmentPost.newInstance();
                        Bundle allArgs = new Bundle();
                        allArgs.putInt("type", POSTALL);
                        allArgs.putSerializable("circle", mCircle);
                        mFragment.setArguments(allArgs);
                        break;
                    case POSTFRESH:
                        mFragment = FragmentPost.newInstance();
                        Bundle freshArgs = new Bundle();
                        freshArgs.putInt("type", POSTFRESH);
                        freshArgs.putSerializable("circle", mCircle);
                        mFragment.setArguments(freshArgs);
                        break;
                    case POSTESSENCE:
                        mFragment = FragmentPost.newInstance();
                        Bundle essenceArgs = new Bundle();
                        essenceArgs.putInt("type", POSTESSENCE);
                        essenceArgs.putSerializable("circle", mCircle);
                        mFragment.setArguments(essenceArgs);
                        break;
                }
                mFragments.put(position, mFragment);
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /*
     * 事件监听
     */
    private class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, so only the button that became checked moves the pager.
            // Tapping "fresh" calls setCurrentItem(1), then onPageSelected(1) sets the same button
            // checked again. The state doesn't change, so this does not loop.
            if (isChecked) {
                if (buttonView == switcherBarHolder.switchall) {
                    mFragmentPager.setCurrentItem(POSTALL);
                }
                if (buttonView == switcherBarHolder.switchfresh) {
                    mFragmentPager.setCurrentItem(POSTFRESH);
                }
                if (buttonView == switcherBarHolder.switchessence) {
                    mFragmentPager.setCurrentItem(POSTESSENCE);
                }
            }
        }
    }

    /*
     * 内部类-控件包装类
     */
    public static class SwitcherBarHolder {
        public RadioButton switchall;
        public RadioButton switchfresh;
        public RadioButton switchessence;

        /**
         * Private, so only ActivityPost creates it, and it does so after the circle loads.
         */
        private SwitcherBarHolder(View v) {
            switchall = (RadioButton) v.findViewById(R.id.switchall);
            switchfresh = (RadioButton) v.findViewById(R.id.switchfresh);
            switchessence = (RadioButton) v.findViewById(R.id.switchessence);
        }
    }

    /*
     * ViewPager回调以及实现
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The reverse path: a swipe to a page checks its matching button. The cases map 0 to all,
        // 1 to fresh and 2 to essence, whatever their order here.
        switch (position) {
            case POSTALL:
                //按钮setCheck-切换页面
                switcherBarHolder.switchall.setChecked(true);
                break;
            case POSTESSENCE:
                //按钮setCheck-切换页面
                switcherBarHolder.switchessence.setChecked(true);
                break;
            case POSTFRESH:
                //按钮setCheck-切换页面
                switcherBarHolder.switchfresh.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Passes the joined state to each fragment created so far. A page not yet built does not
     * receive it.
     */
    public void setJoin(boolean join) {
        Set<Integer> set = mFragments.keySet();
        for (Integer key : set) {
            FragmentPost f = (FragmentPost) mFragments.get(key);
            f.setJoin(join);
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_publish:
                // Logged-out users go to the login screen. Logged-in users open the publisher with
                // the circle, but nothing happens while the circle is still loading.
                if (Application.isLogin()) {
                    if (mCircle != null)
                        start(new Intent(this, ActivityPublish.class).putExtra("circle", mCircle));
                } else start(new Intent(this, ActivityLogin.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon_setting, menu);
        MenuItem mi = menu.findItem(R.id.action_settings);
        // The shared settings menu item is reused and retitled with its icon swapped, so it acts
        // as the circle tip button.
        mi.setTitle("提示");
        mi.setIcon(R.drawable.ic_circle_tip);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the circle is only known once the request has finished
        if (item.getItemId() == R.id.action_settings && mCircle != null) {
            Dialog d = ViewUtils.makeAlert(ActivityPost.this, mCircle.getName()
                    , mCircle.getDescription()
                    , "好的");
            d.show();
        }
        // After the dialog is shown, the call still falls through to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }
}
