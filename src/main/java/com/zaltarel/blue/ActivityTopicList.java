/*
 * Detail screen for one topic tag, whose post_tag_id comes from the intent. It fetches the tag and
 * fills the header image, name, post count and title. It also preloads the tag's thumbnail as a
 * bitmap for sharing. Two tabs each hold a FragmentTopicPost with the same tag id and a "pos" of 0
 * or 1, created lazily and cached in mFragments. The toolbar title fades in as the AppBarLayout
 * collapses. The publish button and the share menu use mLabel, so both act only after the tag
 * request has succeeded.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.TopicLabel;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.view.PagerSlidingTabStrip;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stkj.xtools.Bind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityTopicList extends ActivityShare implements AppBarLayout.OnOffsetChangedListener {
    @Bind(id = R.id.view_pager)
    ViewPager mViewPager;
    @Bind(id = R.id.tabStrip)
    PagerSlidingTabStrip mTabStrip;
    @Bind(id = R.id.iv_publish, onClick = "click")
    ImageView mIVPublish;
    @Bind(id = R.id.image)
    SimpleDraweeView mTopImage;
    @Bind(id = R.id.appbar)
    AppBarLayout mAppbarLayout;
    @Bind(id = R.id.tv_label_name)
    TextView mTVLabelName;
    @Bind(id = R.id.tv_post_count)
    TextView mTVPostCount;

    private String mShareImage;
    private Bitmap mShareBitmap;
    /**
     * Fragments cached by tab position, filled lazily by FragmentAdapter.getItem.
     */
    Map<Integer, Fragment> mFragments;
    String[] mTitles;
    TopicLabel mLabel;
    FragmentAdapter mAdapter;
    /**
     * Scratch field holding the fragment most recently created in getItem.
     */
    Fragment mFragment;

    private int post_tag_id;

    VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void onViewLoad(Bundle savedInstanceState) {
        // Becomes 0 when the launching intent carries no "post_tag_id".
        post_tag_id = getIntent().getIntExtra("post_tag_id", 0);
        mTabStrip.setSelectTextColor(getResources().getColor(R.color.colorPrimary));
        // Has to exist before setupAdapter, because the adapter's getItem reads it.
        mFragments = new HashMap<Integer, Fragment>();
        // The length of this array sets the number of pager pages, here two.
        mTitles = new String[]{"全部", "推荐"};
        setupAdapter();
        request();
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_publish:
                // A user who is not logged in goes to the login screen instead of publishing.
                if (Application.isLogin()) {
                    // mLabel stays null until the tag request succeeds, so an early tap does
                    // nothing.
                    if (mLabel != null) {
                        ArrayList<TopicLabel> label = new ArrayList<TopicLabel>();
                        label.add(mLabel);
                        // The publish screen gets this tag as a one-element list under "label".
                        start(new Intent(this, ActivityPublish.class).putExtra("label", label));
                    }
                } else {
                    start(new Intent(this, ActivityLogin.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    private void request() {
        mHttp.get("http://api.dating-app.example:6969/post/tag", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_tag_id", post_tag_id)), new RequestCallback() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                JsonResult<SingleBean<TopicLabel>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<SingleBean<TopicLabel>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                    // The header, the title, the share text and the publish button all read this
                    // value.
                    mLabel = jsonBean.getExtra().getItem();
                    if (mLabel != null) {
                        mTopImage.setImageURI(Uri.parse(mLabel.getImage().getOrigin_url()));
                        mTVLabelName.setText("#" + mLabel.getPost_tag_name() + "#");
                        mTVPostCount.setText("话题数：" + mLabel.getPost_count());
                        setTitle(mLabel.getPost_tag_name());
                        // Without a thumbnail URL, mShareImage and mShareBitmap stay null, and the
                        // share call receives nulls.
                        if(!TextUtils.isEmpty(mLabel.getImage().getThumbnail_url())) {
                            mShareImage = mLabel.getImage().getThumbnail_url();
                            Application.getInstance().getImageLoader().loadImage(mShareImage, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // The bitmap arrives asynchronously, so a share started before
                                    // this runs passes a null bitmap along with the URL.
                                    mShareBitmap = bitmap;
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the title only reacts to offsets while the
        // activity is in the foreground.
        mAppbarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppbarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * Alpha from 0 to 1 is scaled to 0–255 and placed in the top byte, keeping the base RGB. For
     * example, alpha 0.5 gives (int)127.5 = 127 = 0x7F, and white becomes 0x7FFFFFFF. Plain
     * addition works because the RGB part has its top byte cleared.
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
        // A limit of 2 covers both tabs, so neither page is destroyed while switching.
        mViewPager.setOffscreenPageLimit(2);
        mTabStrip.setViewPager(mViewPager);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Keeps the latest offset in the public offset field.
        offset = verticalOffset;
        // verticalOffset is 0 when expanded and negative while collapsing. For example, -76dp
        // against 152dp gives alpha 0.5, and anything past 152dp is capped at 1.
        float alpha = Math.min(1f, (float) -verticalOffset / Util.dip2px(this, 152));
        mToolbarTitle.setTextColor(getColorWithAlpha(alpha, getResources().getColor(R.color.white)));
    }

    public int offset = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon_setting, menu);
        // Reuses the settings menu resource and swaps its icon for the share icon.
        menu.findItem(R.id.action_settings).setIcon(R.drawable.ic_topic_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            // Before the tag has loaded, tapping share does nothing but still reports the item as
            // handled.
            if(mLabel != null){
                String url = "http://m.dating-app.example/tag/share/" + mLabel.getPost_tag_id();
                share("已有" + mLabel.getPost_count() + "人在郎财女貌参与#" + mLabel.getPost_tag_name() +"#，快来加入吧！",
                        "郎财女貌—让约会变的更简单", url,
                        mShareBitmap, mShareImage);
            }
        } else {
            // Every other item, such as the home button, goes to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Pager adapter whose page count and tab titles come from the titles array; the pages
     * themselves are kept in the activity's mFragments map.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        private String[] titles;

        public FragmentAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment is created only the first time a position is asked for; positions 0 and 1
            // differ only in their "pos" argument.
            if (!mFragments.containsKey(position)) {
                switch (position) {
                    case 0:
                        Bundle allArgs = new Bundle();
                        allArgs.putInt("pos", 0);
                        allArgs.putInt("post_tag_id", post_tag_id);
                        mFragment = new FragmentTopicPost();
                        mFragment.setArguments(allArgs);
                        break;
                    case 1:
                        Bundle recommendArgs = new Bundle();
                        recommendArgs.putInt("pos", 1);
                        recommendArgs.putInt("post_tag_id", post_tag_id);
                        mFragment = new FragmentTopicPost();
                        mFragment.setArguments(recommendArgs);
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
            // POSITION_NONE makes the ViewPager treat every page as changed on each data change.
            // It then calls getItem again, which returns the cached instance from mFragments.
            return POSITION_NONE;
        }
    }
}
