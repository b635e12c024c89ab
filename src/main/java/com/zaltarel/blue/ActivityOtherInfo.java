/*
 * Shows another user's profile page. It reads a user id from the launching intent, fetches that
 * user from the server, fills the header views and counters, and hosts a two-tab pager of posts
 * and profile details. The fetched user object is the shared state: click ignores taps until it is
 * set, and the follow actions change its follow status and follower count in place. The details
 * tab gets the user through its arguments when it is built, or through updateUI once the fetch
 * finishes. While the activity is resumed, it listens to the app bar's collapse offset to fade the
 * toolbar title in.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.CircleImageView;
import com.zaltarel.blue.view.PagerSlidingTabStrip;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityOtherInfo extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    @Bind(id = R.id.appbar)
    AppBarLayout mAppbarLayout;
    @Bind(id = R.id.bgImage)
    ImageView mIVBg;

    @Bind(id = R.id.iv_header)
    CircleImageView mIVHeader;

    @Bind(id = R.id.tv_nick)
    TextView mTVNick;

    @Bind(id = R.id.iv_sex)
    CircleImageView mIVSex;

    @Bind(id = R.id.tv_sign)
    TextView mTVSign;

    @Bind(id = R.id.tabStrip)
    PagerSlidingTabStrip mTabStrip;
    FragmentAdapter mAdapter;

    @Bind(id = R.id.view_pager)
    ViewPager mViewPager;

    @Bind(id = R.id.rl_fans, onClick = "click")
    RelativeLayout mRLFans;

    @Bind(id = R.id.rl_follow, onClick = "click")
    RelativeLayout mRLFollow;

    @Bind(id = R.id.tv_follow_count)
    TextView mTVFollowCount;

    @Bind(id = R.id.tv_fans_count)
    TextView mTVFansCount;

    @Bind(id = R.id.tv_action_follow, onClick = "click")
    TextView mTVActionFollow;

    @Bind(id = R.id.tv_action_letter, onClick = "click")
    TextView mTVActionLetter;

    @Bind(id = R.id.tv_level)
    TextView mTVLevel;

    @Bind(id = R.id.tv_coin)
    TextView mTVCoin;

    /**
     * Fragments built by the adapter, keyed by page position, so each page is created once and
     * request can reach the details page later.
     */
    Map<Integer, Fragment> mFragments;
    /**
     * Holds the fragment most recently built in getItem until it is stored in mFragments.
     */
    Fragment mFragment;
    String[] mTitles;
    /**
     * Null until request succeeds; click returns early while it is null.
     */
    User mUser;
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Id of the profile to show, from the user_id intent extra, or 0 when the extra is absent.
     */
    int user_id;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_other_info;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        setTitle("");
        user_id = getIntent().getIntExtra("user_id", 0);
        mFragments = new HashMap<Integer, Fragment>();
        mTitles = new String[]{"TA的帖子", "资料"};

        mTabStrip.setTextColorResource(R.color.titleText);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is set up before the fetch is sent, so the details page may be built while
        // mUser is still null and gets the user later through updateUI.
        setupAdapter();
        request();
    }

    public void click(View view) {
        if (mUser == null)
            return;
        switch (view.getId()) {
            case R.id.rl_follow:
                // The follow list opens only when the user follows at least one account; with a
                // count of 0 the tap does nothing.
                if (mUser.getFollowing_count() > 0)
                    start(new Intent(this, ActivityUserList.class)
                            .putExtra("type", ActivityUserList.TYPE_FOLLOW)
                            .putExtra("user_id", mUser.getUser_id()));
                break;
            case R.id.rl_fans:
                if (mUser.getFollower_count() > 0)
                    start(new Intent(this, ActivityUserList.class)
                            .putExtra("type", ActivityUserList.TYPE_FANS)
                            .putExtra("user_id", mUser.getUser_id()));
                break;
            case R.id.tv_action_follow:
                // Following requires a login; otherwise the login screen opens and no request is
                // sent.
                if (!Application.isLogin()) {
                    start(new Intent(this, ActivityLogin.class));
                    break;
                }
                // Status 1 means already following, so the tap unfollows with a DELETE carrying
                // URL parameters; any other status follows with a POST whose body is JSON.
                if (mUser.getIs_follow_status() == 1) {
                    mHttp.delete("http://api.app.example:6969/user/follow",
                            HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", mUser.getUser_id())),
                            new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    BaseResult jsonBean = JSON.parseObject(result.toString(),
                                            new TypeReference<BaseResult>() {
                                            });
                                    if (jsonBean.getCode() == 0) {
                                        mUser.setIs_follow_status(0);
                                        setFollowStatus(false);
                                        // The follower count is adjusted locally instead of being
                                        // fetched again, so 10 fans become 9 after a successful
                                        // unfollow and 11 after a follow.
                                        mUser.setFollower_count(mUser.getFollower_count() - 1);
                                        mTVFansCount.setText(String.valueOf(mUser.getFollower_count()));
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }

                            });
                } else {
                    mHttp.post("http://api.app.example:6969/user/follow",
                            HttpUtil.makeJson(HttpUtil.KV.make("user_id", mUser.getUser_id())),
                            new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    BaseResult jsonBean = JSON.parseObject(result.toString(),
                                            new TypeReference<BaseResult>() {
                                            });
                                    if (jsonBean.getCode() == 0) {
                                        mUser.setIs_follow_status(1);
                                        setFollowStatus(true);
                                        mUser.setFollower_count(mUser.getFollower_count() + 1);
                                        mTVFansCount.setText(String.valueOf(mUser.getFollower_count()));
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }

                            });
                }
                break;
            case R.id.tv_action_letter:
                if (!Application.isLogin()) {
                    start(new Intent(this, ActivityLogin.class));
                    break;
                }
                // Compares with the logged-in user's id so that a letter thread with oneself is
                // refused with a message.
                if (mUser.getUser_id() == Preference.getUser().getUser_id()) {
                    ViewUtils.info("你想自言自语？");
                    break;
                }
                start(new Intent(this, ActivityLetterDetail.class)
                        .putExtra("target_id", mUser.getUser_id())
                        .putExtra("nick", mUser.getNickname()));
                break;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so title fading only runs while the screen is in
        // the foreground.
        mAppbarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppbarLayout.removeOnOffsetChangedListener(this);
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/user",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", user_id)),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<User>>>() {
                                });
                        if (jsonBean.getCode() == 0) {
                            // The item can be null even when the code is 0, in which case no view
                            // is touched.
                            mUser = jsonBean.getExtra().getItem();
                            if (mUser != null) {
                                setTitle(mUser.getNickname());
                                mTVNick.setText(mUser.getNickname());
                                //如果用户没有任何自我介绍
                                if (!TextUtils.isEmpty(mUser.getSignature())) {
                                    mTVSign.setText(mUser.getSignature());
                                } else {
                                    mTVSign.setText(R.string.no_signature);
                                }
                                //头像url
                                Application.getInstance().getImageLoader()
                                        .displayImage(mUser.getAvatar().getThumbnail_url(), mIVHeader);
                                // Gender 1 selects the male icon; every other value, 0 included,
                                // shows the female icon.
                                if (mUser.getGender() == 1) {
                                    mIVSex.setImageResource(R.drawable.ic_sex_man);
                                } else {
                                    mIVSex.setImageResource(R.drawable.ic_sex_women);
                                }

                                mTVFollowCount.setText(String.valueOf(mUser.getFollowing_count()));
                                mTVFansCount.setText(String.valueOf(mUser.getFollower_count()));
                                // Only a status of exactly 1 counts as following, the same test
                                // click uses to choose between unfollow and follow.
                                setFollowStatus(mUser.getIs_follow_status() == 1);
                                mTVLevel.setText("LV" + mUser.getRank());
                                mTVCoin.setText(String.valueOf(mUser.getCoin()));

                                // Position 1 is the details tab. If the adapter already built it,
                                // it may hold a null user from its arguments, so it is updated
                                // here; if not, getItem will pass the loaded user when it builds
                                // it.
                                FragmentOtherInfo f = (FragmentOtherInfo) mFragments.get(1);
                                if (f != null) {
                                    f.updateUI(mUser);
                                }
                            }
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }

                });
    }

    private void setFollowStatus(boolean is_follow) {
        if (is_follow) {
            mTVActionFollow.setText("已关注");
            mTVActionFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_follow_yes, 0, 0);
            mTVActionFollow.setTextColor(getResources().getColor(R.color.info_text_color));
        } else {
            mTVActionFollow.setText("关注TA");
            mTVActionFollow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_follow_no, 0, 0);
            mTVActionFollow.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Replaces the top byte of baseColor with the clamped alpha. For example, alpha 0.5 gives
     * (int) 127.5 = 127, which is 0x7F << 24; white 0xFFFFFFFF masks to 0x00FFFFFF, and the sum is
     * 0x7FFFFFFF. Adding works because the shifted alpha and the masked colour share no bits.
     */
    public int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    protected void setupAdapter() {
        if (mAdapter == null) {
            mAdapter = new FragmentAdapter(getSupportFragmentManager(), mTitles);
        }
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs never destroys either fragment.
        mViewPager.setOffscreenPageLimit(2);
        // 为ViewPager与指示器绑定
        mTabStrip.setViewPager(mViewPager);
        // Opens on the details tab at index 1 rather than the posts tab.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title fades in over the first 252dp of collapse: verticalOffset is 0 when fully
        // expanded and negative as the bar collapses. An offset of -126dp gives alpha 0.5, and
        // anything past 252dp is clamped to 1.
        float alpha = Math.min(1, (float) (-verticalOffset) / Util.dip2px(this, 252));
        mToolbarTitle.setTextColor(getColorWithAlpha(alpha, getResources().getColor(R.color.white)));
    }

    /**
     * Page count and titles come from the titles array, while pages come from mFragments in the
     * enclosing activity, so both positions 0 and 1 must be handled in getItem.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private String[] titles;

        public FragmentAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a page only the first time its position is asked for; later calls return the
            // cached instance from mFragments.
            if (!mFragments.containsKey(position)) {
                Bundle bundle;
                switch (position) {
                    case 0:
                        //帖子
                        bundle = new Bundle();
                        bundle.putInt("user_id", user_id);
                        bundle.putInt("pos", 0);
                        mFragment = new FragmentOtherPost();
                        mFragment.setArguments(bundle);
                        break;
                    case 1:
                        //资料
                        bundle = new Bundle();
                        // mUser is whatever is loaded at build time and may still be null here.
                        bundle.putSerializable("user", mUser);
                        bundle.putInt("pos", 1);
                        mFragment = new FragmentOtherInfo();
                        mFragment.setArguments(bundle);
                        break;
                }
                mFragments.put(position, mFragment);
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
            // asks getItem again, which returns the cached fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
