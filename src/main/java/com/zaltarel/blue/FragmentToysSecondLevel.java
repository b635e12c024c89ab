/*
 * Shows the sub-categories of one category as tabs over a pager of toy-list fragments, plus a
 * dropdown grid of labels that mirrors the selected tab. The category comes serialized in the
 * arguments with the brand, parent and category ids. With no sub-categories it returns before
 * setting up any view, leaving the pager empty. The pager, the tab strip and the labels stay in
 * step: changing the page rebuilds the labels, and tapping a label moves the pager. The arrow
 * button toggles the grid's visibility through mIsOpen.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarel.bean.ToysCategory;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.view.AutoWrapViewGroup;
import com.zaltarel.blue.view.PagerSlidingTabStrip;
import com.stkj.xtools.Bind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentToysSecondLevel extends BaseFragment {

    @Bind(id = R.id.tabStrip)
    PagerSlidingTabStrip mTabStrip;
    @Bind(id = R.id.iv_dropdown, onClick = "click")
    ImageView mIVDropdown;
    @Bind(id = R.id.view_pager)
    ViewPager mViewPager;
    @Bind(id = R.id.ll_label_container)
    LinearLayout mLLLabelContainer;
    @Bind(id = R.id.view_label_container)
    AutoWrapViewGroup mLabelContainer;
    @Bind(id = R.id.tv_choose_title)
    TextView mTVChooseTitle;

    private Fragment mFragment;
    /**
     * List fragments keyed by sub-category id, so each page is built once and reused by the
     * adapter.
     */
    private Map<Integer, Fragment> mFragments;
    private ToysCategory mCategory;
    private int parent_id, category_id, brand_id;
    FragmentAdapter mAdapter;

    /**
     * Dropdown state; starts false, matching the closed arrow and hidden grid that setViewStatus
     * sets.
     */
    private boolean mIsOpen;

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_toys_second_level;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mFragments = new HashMap<>();
        mCategory = (ToysCategory) getArguments().getSerializable("category");
        brand_id = getArguments().getInt("brand_id");
        parent_id = getArguments().getInt("parent_id");
        category_id = getArguments().getInt("category_id");
        // Without sub-categories nothing below runs, so no adapter, listener or label is set up.
        if (mCategory == null || mCategory.getSub() == null || mCategory.getSub().size() == 0) {
            return;
        }
        mAdapter = new FragmentAdapter(getChildFragmentManager(), mCategory.getSub());
        mViewPager.setAdapter(mAdapter);
        // Keeps every sub-category page alive, so list fragments and their loaded rows survive tab
        // switches.
        mViewPager.setOffscreenPageLimit(mCategory.getSub().size());
        mTabStrip.setTextSize(14);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilding on each selection moves the checked style to the new page's label.
                addLabels();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabStrip.setViewPager(mViewPager);
        // Preselect only when this page's category is the parent passed down; e.g. parent 3 on
        // category 3 with category_id 12 opens the sub tab whose id is 12, while other categories
        // start on tab 0.
        if (parent_id == mCategory.getCategory_id()) {
            for (int i = 0; i < mCategory.getSub().size(); i++) {
                if (category_id == mCategory.getSub().get(i).getCategory_id()) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
        // Initial label grid for the starting tab.
        addLabels();
    }

    /**
     * Clears and rebuilds one label per sub-category in list order, marking the label at the
     * pager's current index as checked.
     */
    private void addLabels() {
        mLabelContainer.removeAllViews();
        if (mCategory.getSub() == null || mCategory.getSub().size() <= 0) {
            return;
        }
        for (int i = 0; i < mCategory.getSub().size(); i++) {
            mLabelContainer.addView(makeLabel(mCategory.getSub().get(i), mViewPager.getCurrentItem() == i));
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
            // Each list fragment gets the sub-category's own id and parent id, not this fragment's
            // category_id and parent_id; only brand_id is passed down unchanged.
            if (!mFragments.containsKey(category.getCategory_id())) {
                mFragment = new FragmentToysList();
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", category.getCategory_id());
                bundle.putInt("brand_id", brand_id);
                bundle.putInt("parent_id", category.getParent_id());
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
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * A checked label gets the checked background and no click listener. Any other label, when
     * tapped, moves the pager to the label's index in the sub list. It then rebuilds the labels
     * and toggles the dropdown through setViewStatus.
     */
    private TextView makeLabel(final ToysCategory category, boolean is_checked) {
        TextView textView = new TextView(getActivity());
        textView.setText(category.getTitle());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        if (!is_checked) {
            textView.setBackgroundResource(R.drawable.ic_label_bg);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mCategory.getSub().indexOf(category));
                    addLabels();
                    setViewStatus();
                }
            });
        } else {
            textView.setBackgroundResource(R.drawable.ic_label_checked_bg);
        }
        return textView;
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_dropdown:
                setViewStatus();
                break;
        }
    }

    /**
     * Flips mIsOpen and switches the arrow icon, title and label container together, so the three
     * always show the same state.
     */
    private void setViewStatus() {
        if (mIsOpen) {
            mIsOpen = false;
            mIVDropdown.setImageResource(R.drawable.ic_arrow_down);
            mTVChooseTitle.setVisibility(View.GONE);
            mLLLabelContainer.setVisibility(View.GONE);
        } else {
            mIsOpen = true;
            mIVDropdown.setImageResource(R.drawable.ic_arrow_up);
            mTVChooseTitle.setVisibility(View.VISIBLE);
            mLLLabelContainer.setVisibility(View.VISIBLE);
        }
    }
}
