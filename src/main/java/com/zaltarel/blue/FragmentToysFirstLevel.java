/*
 * Shows the toy categories of one brand as tabs over a pager, with one nested second-level
 * fragment per category. On view load it reads brand, category and parent ids from its arguments
 * and requests the category list for the brand. The response fills mTitles, and only then are the
 * adapter and tab strip built and the starting tab chosen. The adapter creates second-level
 * fragments lazily and caches them by category id in mFragments, passing along the brand, parent
 * and category ids it was given.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.ToysCategory;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.view.PagerSlidingTabStrip;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentToysFirstLevel extends BaseFragment {

    VolleyUtils mHttp;
    @Bind(id = R.id.tabStrip)
    PagerSlidingTabStrip mTabStrip;
    @Bind(id = R.id.view_pager)
    ViewPager mViewPager;
    FragmentAdapter mAdapter;

    private Fragment mFragment;
    /**
     * Child fragments keyed by category id, so a page asked for again returns the same instance;
     * created in onViewDidLoad, before any adapter exists.
     */
    private Map<Integer, Fragment> mFragments;
    private List<ToysCategory> mTitles;

    /**
     * Ids copied from the arguments; a missing key reads as 0, which setupAdapter treats as "no
     * parent".
     */
    private int parent_id, category_id, brand_id;

    public FragmentToysFirstLevel() {
        mHttp = new VolleyUtils();
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_toys_first_level;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        category_id = getArguments().getInt("category_id");
        brand_id = getArguments().getInt("brand_id");
        parent_id = getArguments().getInt("parent_id");
        mFragments = new HashMap<>();
        // The pager stays without an adapter until this request's callback calls setupAdapter.
        requestCategory(brand_id);
    }

    private void setupAdapter() {
        mAdapter = new FragmentAdapter(getChildFragmentManager(), mTitles);
        mViewPager.setAdapter(mAdapter);
        // The limit is the tab count, so every category page stays alive once created instead of
        // being destroyed off screen.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mTabStrip.setSelectTextColor(getResources().getColor(R.color.colorPrimary));
        mTabStrip.setTextSize(16);
        mTabStrip.setViewPager(mViewPager);
        for (int i = 0; i < mTitles.size(); i++) {
            // && binds tighter than ||, so this reads as (no parent and id equals category_id) or
            // (parent set and id equals parent_id); e.g. parent_id 0 with category_id 7 opens the
            // tab with id 7, while parent_id 3 opens the tab with id 3 whatever category_id is.
            if (parent_id == 0 && category_id == mTitles.get(i).getCategory_id() || parent_id > 0 && parent_id == mTitles.get(i).getCategory_id()) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    public class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<ToysCategory> titles;

        public FragmentAdapter(FragmentManager fm, List<ToysCategory> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            final ToysCategory category = titles.get(position);
            // Only the first request for a category builds a fragment; mFragment is overwritten
            // each time and the map is what keeps the instances.
            if (!mFragments.containsKey(category.getCategory_id())) {
                mFragment = new FragmentToysSecondLevel();
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                bundle.putInt("brand_id", brand_id);
                bundle.putInt("parent_id", parent_id);
                bundle.putInt("category_id", category_id);
                mFragment.setArguments(bundle);
                mFragments.put(category.getCategory_id(), mFragment);
            }
            return mFragments.get(category.getCategory_id());
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so pages are recreated rather than kept by position.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    private void requestCategory(int brand_id) {
        mHttp.get("http://api.shop.example:6969/toys/categorylist", HttpUtil.makeUrlParams(HttpUtil.KV.make("brand_id", brand_id)),
                new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<ListBean<ToysCategory>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ToysCategory>>>() {
                        });
                        // The items replace mTitles wholesale; the adapter later keeps a reference
                        // to this same list.
                        mTitles = jsonBean.getExtra().getItems();
                        // Tabs are built only for a non-empty list and while this fragment is still
                        // attached; otherwise the pager is left without an adapter.
                        if (mTitles != null && mTitles.size() > 0 && isAdded()) {
                            setupAdapter();
                        }
                    }
                });
    }
}
