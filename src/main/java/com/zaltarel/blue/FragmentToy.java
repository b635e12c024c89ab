/*
 * Builds the toy tab: a toolbar with search and a cart badge, a brand list with sticky headers, a
 * letter index beside it, and a right-side drawer that shows a detail fragment. Three independent
 * requests fill the adapter's hot categories, hot brands and full brand list, and only the full
 * list feeds mList and the letter index. A tap on a brand, or an adapter callback, stores a new
 * fragment in mCurrentFragment and opens the drawer. The drawer listener then places that fragment
 * in the drawer container and removes it on close. Touching the index maps a y offset to a letter,
 * shows it large and scrolls so that letter's first brand is at the top.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.ToysBrand;
import com.zaltarel.bean.ToysCategory;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.ToyIndexAdapter;
import com.zaltarel.blue.view.MyDrawerLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentToy extends BaseFragment {

    /**
     * Found in the cart menu item's action view by initToolbar; null until then.
     */
    TextView mTVCartNum;

    @Bind(id = R.id.toolbar)
    Toolbar mToolbar;

    @Bind(id = R.id.toolbar_title)
    TextView mToolbarTitle;

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    @Bind(id = R.id.drawer_layout)
    MyDrawerLayout mDrawerLayout;

    @Bind(id = R.id.right_container)
    FrameLayout mRightContainer;

    @Bind(id = R.id.ll_index)
    LinearLayout mLLIndex;

    @Bind(id = R.id.rl_big_letter)
    RelativeLayout mRLBigLetter;

    @Bind(id = R.id.iv_big_letter)
    ImageView mIVBigLetter;

    @Bind(id = R.id.tv_big_letter)
    TextView mTVBigLetter;

    /**
     * Each distinct pinyin value of the brand list, in the order the letters are drawn in the
     * index column.
     */
    private List<String> mLetters = new ArrayList<>();

    private List<ToysBrand> mList;
    ToyIndexAdapter mAdapter;
    LinearLayoutManager mLinearLayoutManager;

    /**
     * Adapter position of the pending scroll target, read by the scroll listener when move is set.
     */
    private int mIndex;

    /**
     * Set when the target lay below the visible items, so the next scroll callback must finish
     * aligning it to the top.
     */
    private boolean move;

    /**
     * Fragment the drawer shows next; each callback replaces it before opening the drawer.
     */
    Fragment mCurrentFragment;

    VolleyUtils mHttp = new VolleyUtils();

    @Override
    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_toy;
    }


    /**
     * Does nothing when the drawer is not bound or the right drawer is already closed.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    public boolean isOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    private void initToolbar() {
        mToolbarTitle.setText("玩具");
        mToolbar.setNavigationIcon(R.drawable.ic_btn_search);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityToysSearch.class));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_cart);
        MenuItem item = mToolbar.getMenu().findItem(R.id.action_settings);

        // The badge and the click handler live on the menu item's custom action view.
        View layout = MenuItemCompat.getActionView(item);
        mTVCartNum = (TextView) layout.findViewById(R.id.tv_cart_num);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityCart.class));
            }
        });
        refreshCart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until initToolbar has found the badge view, since refreshCart writes to it
        // directly.
        if (mTVCartNum != null) refreshCart();
    }

    private void refreshCart() {
        int cartNum = CartManager.getInstance().getCount();
        mTVCartNum.setText(String.valueOf(cartNum));
        // An empty cart hides the badge with INVISIBLE, so the view keeps its space.
        if (cartNum > 0) {
            mTVCartNum.setVisibility(View.VISIBLE);
        } else {
            mTVCartNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        initToolbar();
        setHasOptionsMenu(true);
        // The empty first entry is index slot 0. It is drawn as a star icon, and searchPosition
        // maps it to the top of the list. A recreated view starts the index again.
        mLetters.clear();
        mLetters.add("");
        // The drawer starts locked closed, so it cannot be swiped open without a chosen fragment
        // and opens only from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.set(mRightContainer);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocking on open lets the user swipe the drawer closed; the fragment is put in
                // only once the drawer is fully open.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getChildFragmentManager().beginTransaction().replace(R.id.right_container, mCurrentFragment).commit();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locking again on close restores the no-swipe state, and the fragment is removed
                // so the next open starts with a fresh one.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (mCurrentFragment != null)
                    getChildFragmentManager().beginTransaction().remove(mCurrentFragment).commit();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mAdapter = new ToyIndexAdapter(getActivity(), new ToyIndexAdapter.Callback() {
            @Override
            public void my_collect() {
                // Collections need a login; a guest is sent to the login screen and the drawer
                // stays closed.
                if (Application.isLogin()) {
                    mCurrentFragment = new FragmentRightToys();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", FragmentRightToys.TYPE_COLLECT);
                    mCurrentFragment.setArguments(bundle);
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityLogin.class));
                }
            }

            @Override
            public void brand(ToysBrand brand) {
                mCurrentFragment = new FragmentToysFirstLevel();
                Bundle bundle = new Bundle();
                bundle.putInt("brand_id", brand.getBrand_id());
                mCurrentFragment.setArguments(bundle);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }

            @Override
            public void category(ToysCategory category) {
                mCurrentFragment = new FragmentToysFirstLevel();
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", category.getCategory_id());
                bundle.putInt("parent_id", category.getParent_id());
                mCurrentFragment.setArguments(bundle);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }

            @Override
            public void scanHistory() {
                mCurrentFragment = new FragmentRightToys();
                Bundle bundle = new Bundle();
                bundle.putInt("type", FragmentRightToys.TYPE_HISTORY);
                mCurrentFragment.setArguments(bundle);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }

            @Override
            public void followRank() {
                mCurrentFragment = new FragmentRightToys();
                Bundle bundle = new Bundle();
                bundle.putInt("type", FragmentRightToys.TYPE_FOLLOW_RANK);
                mCurrentFragment.setArguments(bundle);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToysBrand bean = mAdapter.getItem(position);
                if (bean != null) {
                    mCurrentFragment = new FragmentToysFirstLevel();
                    Bundle bundle = new Bundle();
                    bundle.putInt("brand_id", bean.getBrand_id());
                    mCurrentFragment.setArguments(bundle);
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is the second step of a far scroll. scrollToPosition left the target near
                // the bottom, so its offset from the first visible item finds its child view, and
                // scrolling by that child's top lifts it to the top; e.g. mIndex 30 with first
                // visible 22 gives child 8.
                if (move) {
                    move = false;
                    int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                    // The bounds check skips the alignment when the target is not among the
                    // laid-out children.
                    if (0 <= n && n < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(n).getTop();
                        mRecyclerView.scrollBy(0, top);
                    }
                }
            }
        });
        // The three requests run independently and their replies can arrive in any order; each
        // fills its own part of the adapter.
        requestHotType();
        requestHotBrand();
        requestBrandList();
    }

    private void requestBrandList() {
        mHttp.get("http://api.shop.example:6969/toys/brandlist", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<ToysBrand>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ToysBrand>>>() {
                });
                // A reply after the screen was left has no activity to build the index with.
                if (DataUtils.listIsNotEmpty(jsonBean) && isAdded()) {
                    // mList keeps the full brand list for initLetters and searchPosition.
                    mList = jsonBean.getExtra().getItems();
                    mAdapter.addAll(mList);
                    initLetters();
                }
            }
        });
    }

    private void requestHotBrand() {
        mHttp.get("http://api.shop.example:6969/toys/hot/brandlist", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<ToysBrand>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ToysBrand>>>() {
                });
                if (DataUtils.listIsNotEmpty(jsonBean)) {
                    // Hot brands go to the adapter only and take no part in the letter index or
                    // searchPosition.
                    mAdapter.setBrandList(jsonBean.getExtra().getItems());
                }
            }
        });
    }

    private void requestHotType() {
        mHttp.get("http://api.shop.example:6969/toys/hot/categorylist", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<ToysCategory>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<ToysCategory>>>() {
                });
                if (DataUtils.listIsNotEmpty(jsonBean)) {
                    mAdapter.setCategoryList(jsonBean.getExtra().getItems());
                }
            }
        });
    }


    /**
     * Appends each pinyin value not yet present, in the order brands appear in mList, so brands A,
     * A, B, D give an index of empty, A, B, D. The index views are built afterwards even when the
     * list is empty, leaving only the star.
     */
    private void initLetters() {
        if (mList != null && mList.size() > 0) {
            for (ToysBrand b : mList) {
                if (!mLetters.contains(String.valueOf(b.getPinyin())))
                    mLetters.add(String.valueOf(b.getPinyin()));
            }
        }
        initIndex();
    }

    private void initIndex() {
        // Each index row is height pixels tall, the same value the touch handler divides by, so
        // rows and touch slots line up.
        final int height = Util.dip2px(getActivity(), 12);
        for (int i = 0; i < mLetters.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            // Slot 0 gets a centred image inside a RelativeLayout; every other slot gets a text
            // view holding its letter.
            if (i == 0) {
                RelativeLayout rl = new RelativeLayout(getActivity());
                rl.setLayoutParams(params);
                ImageView image = new ImageView(getActivity());
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                image.setLayoutParams(imageParams);
                image.setImageResource(R.drawable.ic_letter_star);
                rl.addView(image);
                mLLIndex.addView(rl);
            } else {
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(params);
                tv.setText(mLetters.get(i));
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv.setPadding(10, 0, 10, 0);
                mLLIndex.addView(tv);
            }
            mLLIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch y is divided by the row height to pick a slot; e.g. with a height
                    // of 24 pixels, y=50 gives slot 2, the second letter after the star. Touches
                    // past the last row give a slot beyond the list and are ignored.
                    float y = event.getY();
                    int index = (int) (y / height);

                    if (index > -1 && index < mLetters.size()) {//防止越界
                        String key = mLetters.get(index);
                        //向RecyclerView传递数据
                        setBigLetter(key);
                        moveToPosition(searchPosition(key));
                    }
                    // Only lifting the finger hides the big letter; down and move events keep it
                    // shown and keep scrolling.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            mRLBigLetter.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                    // Returning true keeps the column receiving the move and up events of the
                    // gesture.
                    return true;
                }
            });
        }

    }

    /**
     * 设置显示在RecyclerView中间的字符
     */
    private void setBigLetter(String s) {
        // An empty key shows the star image in the overlay and hides the text; any other key hides
        // the image and shows the text.
        if (mRLBigLetter.getVisibility() == View.GONE)
            mRLBigLetter.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(s)) {
            if (mTVBigLetter.getVisibility() == View.VISIBLE)
                mTVBigLetter.setVisibility(View.GONE);
            if (mIVBigLetter.getVisibility() == View.GONE)
                mIVBigLetter.setVisibility(View.VISIBLE);
        } else {
            if (mIVBigLetter.getVisibility() == View.VISIBLE)
                mIVBigLetter.setVisibility(View.GONE);
            if (mTVBigLetter.getVisibility() == View.GONE)
                mTVBigLetter.setVisibility(View.VISIBLE);
            mTVBigLetter.setText(s);
        }
    }

    /**
     * 根据index搜索出第一次出现该index的位置
     */
    private int searchPosition(String s) {
        // The empty key maps to position 0, the top of the list.
        if (TextUtils.isEmpty(s))
            return 0;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (String.valueOf(mList.get(i).getPinyin()).equals(s)) {
                    // The result is the first matching brand's index plus one, e.g. a letter first
                    // seen at mList index 3 gives position 4; no match gives -1.
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * 滑动到指定位置
     */
    private void moveToPosition(int index) {
        // Negative positions, from a key with no brand, are ignored.
        if (index >= 0) {
            // Stopping any fling first keeps the first and last visible positions read below from
            // shifting.
            mRecyclerView.stopScroll();
            mIndex = index;
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Three cases depend on where the target is. At or above the first visible item,
            // scrollToPosition puts it at the top; among the visible items, scrolling by its
            // child's top aligns it. Below the last visible item, scrollToPosition only brings it
            // into view at the bottom, so move is set for the scroll listener to finish.
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            if (index <= firstItem) {
                mRecyclerView.scrollToPosition(index);
            } else if (index <= lastItem) {
                // E.g. first visible 5 and target 8 picks child 3.
                int top = mRecyclerView.getChildAt(index - firstItem).getTop();
                mRecyclerView.scrollBy(0, top);
            } else {
                mRecyclerView.scrollToPosition(index);
                move = true;
            }
        }
    }
}
