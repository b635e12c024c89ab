/*
 * Builds a screen with a rotating banner, a horizontal strip of hot topics, the user's followed
 * circles and recommended circles, all filled from the network. onViewDidLoad wires the views and
 * adapters, then calls autoRefresh, whose refresh handler runs loadData. loadData starts up to
 * four independent GET requests; each callback parses the JSON with fastjson and, when the code is
 * 0, replaces one adapter's or view's contents. The followed and recommended lists share the
 * CircleAdapter type; the recommended instance shows a join button whose successful POST moves
 * that circle from the recommended adapter into the followed one. The banner's auto-turning is
 * stopped and restarted as the fragment is hidden and shown.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.Banner;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.TopicItem;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.BaseAdapterHelper;
import com.zaltarel.blue.framework.adapter.HotTopicAdapter;
import com.zaltarel.blue.framework.adapter.ImageViewHolder;
import com.zaltarel.blue.framework.adapter.QuickAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.view.NoScrollListView;
import com.zaltarel.blue.view.convenientbanner.CBViewHolderCreator;
import com.zaltarel.blue.view.convenientbanner.ConvenientBanner;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class FragmentCircle extends BaseFragment {

    /**
     * Only the banner request's callbacks call loadComplete on this layout, on both success and
     * error.
     */
    @Bind(id = R.id.layout_loading)
    LoadingLayout mLayoutLoading;

    @Bind(id = R.id.lv_my_circle)
    NoScrollListView mListViewMy;

    @Bind(id = R.id.ll_my_follow)
    LinearLayout mLLMyFollow;

    @Bind(id = R.id.lv_circle_reco)
    NoScrollListView mListViewReco;

    @Bind(id = R.id.rv_hot_topic)
    RecyclerView mRVHotTopic;

    /**
     * Adapters are created in onViewDidLoad, so they are null until then; every request callback
     * here depends on that having run.
     */
    CircleAdapter mAdapterMy;
    CircleAdapter mAdapterReco;
    HotTopicAdapter mHotTopicAdapter;

    @Bind(id = R.id.tv_more_topic, onClick = "click")
    TextView mTVMoreTopic;

    @Bind(id = R.id.tv_all_circle, onClick = "click")
    TextView mTVAllCircle;

    @Bind(id = R.id.banner)
    ConvenientBanner mBanner;

    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;

    @Bind(id = R.id.ll_reco_title)
    LinearLayout mLLRecoTitle;

    /**
     * One VolleyUtils instance carries every request this fragment makes, including the join POST
     * from CircleAdapter.
     */
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Created lazily on the first join tap and then reused for every later join.
     */
    LoadingFragment mLoading;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_circle;
    }

    public static FragmentCircle newInstance() {
        return new FragmentCircle();
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        // The indicator array is ordered as the normal dot, then the focused dot.
        mBanner.setPageIndicator(new int[]{R.drawable.ic_dot_normal, R.drawable.ic_dot_focus})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        mFrameLayout.disableWhenHorizontalMove(true);
        // Every pull-to-refresh reissues all of loadData's requests, not only the circle lists.
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        // The two-argument constructor leaves showBtn false, so followed rows show a new-post
        // badge instead of a join button.
        mAdapterMy = new CircleAdapter(getActivity(), R.layout.item_view_circle);
        mAdapterReco = new CircleAdapter(getActivity(), R.layout.item_view_circle, true);
        mHotTopicAdapter = new HotTopicAdapter();
        // A tapped topic opens ActivityTopicList with its post_tag_id; the null check skips
        // positions for which getItem returns nothing.
        mHotTopicAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TopicItem bean = mHotTopicAdapter.getItem(position);
                if (bean != null) {
                    ViewUtils.startActivity(getActivity(),
                            new Intent(getActivity(), ActivityTopicList.class).putExtra("post_tag_id", bean.getPost_tag_id()));
                }
            }
        });
        mRVHotTopic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Only the item at layout position 0 gets an offset, a left inset from Util.dip2px(10.0F),
        // giving the strip a leading margin; the other items keep zero offsets.
        mRVHotTopic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = Util.dip2px(getActivity(), 10.0F);
                }
            }
        });
        mRVHotTopic.setAdapter(mHotTopicAdapter);

        mListViewMy.setAdapter(mAdapterMy);
        mListViewReco.setAdapter(mAdapterReco);
        // The unread count is reset only on the client: it is set to 0 and the list redrawn so the
        // badge disappears before ActivityPost opens.
        mListViewMy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Circle item = mAdapterMy.getItem(position);
                if (item != null) {
                    if (item.getNew_post_count() > 0) {
                        item.setNew_post_count(0);
                        mAdapterMy.notifyDataSetChanged();
                    }
                    ViewUtils.startActivity(getActivity(),
                            new Intent(getActivity(), ActivityPost.class).putExtra("circle_id", mAdapterMy.getItem(position).getCircle_id()));
                }
            }
        });

        // Unlike the followed list, this handler does not null-check the item before reading its
        // circle_id.
        mListViewReco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewUtils.startActivity(getActivity(),
                        new Intent(getActivity(), ActivityPost.class).putExtra("circle_id", mAdapterReco.getItem(position).getCircle_id()));
            }
        });

        // autoRefresh leads to onRefreshBegin and so to loadData, which makes this the initial
        // load; it comes after the adapters are attached so the callbacks find them set.
        mFrameLayout.autoRefresh();
        mListViewMy.setFocusable(false);
        mListViewReco.setFocusable(false);
    }

    /**
     * Replaces the strip's items only when the code is 0; on any other code, or on error, the
     * previous topics stay. It overrides no onError and never touches the refresh indicator.
     */
    private void requestHotTopic() {
        mHttp.get("http://api.app.example:6969/post/tag/hot", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<TopicItem>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<TopicItem>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                    mHotTopicAdapter.clear();
                    mHotTopicAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }
        });
    }

    /**
     * The banner callbacks are the only ones that end mLayoutLoading, so that layout's state
     * follows this request alone.
     */
    private void requestBanner() {
        mHttp.get("http://api.app.example:6969/ad/2", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mLayoutLoading.loadComplete();
                JsonResult<ListBean<Banner>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<Banner>>>() {
                        });
                // New pages are set only when the code is 0 and the list is non-empty; otherwise
                // the banner keeps its current pages and turning state.
                if (jsonBean.getCode() == 0 && DataUtils.listIsNotEmpty(jsonBean)) {
                    mBanner.setPages(new CBViewHolderCreator<ImageViewHolder>() {
                        @Override
                        public ImageViewHolder createHolder() {
                            return new ImageViewHolder();
                        }
                    }, jsonBean.getExtra().getItems()).startTurning(4000L);
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                mLayoutLoading.loadComplete();
            }
        });
    }

    /**
     * The requests run concurrently and may finish in any order. Both circle-list callbacks call
     * refreshComplete, so the first to finish ends the pull indicator. When logged out, only the
     * recommended callback calls it.
     */
    private void loadData() {
        requestBanner();
        requestHotTopic();
        // When logged out, no followed-circles request is made and the followed section is hidden
        // straight away.
        if (Application.isLogin()) {
            mHttp.get("http://api.app.example:6969/user/circles", null, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // refreshComplete is the first step on success and on error alike, so the
                    // indicator stops whatever the response code.
                    mFrameLayout.refreshComplete();
                    JsonResult<ListBean<Circle>> jsonBean = JSON.parseObject(response.toString(),
                            new TypeReference<JsonResult<ListBean<Circle>>>() {
                            });
                    // The adapter is cleared before the emptiness check, so an empty but
                    // successful response removes stale rows and then hides the section.
                    if (jsonBean.getCode() == 0) {
                        mAdapterMy.clear();
                        if (DataUtils.listIsNotEmpty(jsonBean)) {
                            setEmptyView(false);
                            mAdapterMy.addAll(jsonBean.getExtra().getItems());
                        } else {
                            setEmptyView(true);
                        }
                    }
                }

                @Override
                public void onError(int statusCode, Throwable throwable) {
                    super.onError(statusCode, throwable);
                    mFrameLayout.refreshComplete();
                }
            });
        } else {
            setEmptyView(true);
        }

        // Recommended circles are requested whether or not the user is logged in.
        mHttp.get("http://api.app.example:6969/circle/recommended", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<Circle>> jsonBean = JSON.parseObject(response.toString(),
                        new TypeReference<JsonResult<ListBean<Circle>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                    mAdapterReco.clear();
                    // The recommended title is shown only when there are items under it, and is
                    // hidden when a successful response returns none.
                    if (DataUtils.listIsNotEmpty(jsonBean)) {
                        mAdapterReco.addAll(jsonBean.getExtra().getItems());
                        mLLRecoTitle.setVisibility(View.VISIBLE);
                    } else {
                        mLLRecoTitle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                mFrameLayout.refreshComplete();
            }
        });
    }

    /**
     * The flag is inverted relative to mLLMyFollow: true hides the followed section, false shows
     * it.
     */
    private void setEmptyView(boolean isVisible) {
        if (isVisible) {
            mLLMyFollow.setVisibility(View.GONE);
        } else {
            mLLMyFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_more_topic:
                ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityTopicAll.class));
                break;
            case R.id.tv_all_circle:
                ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityCircleAll.class));
                break;
        }
    }

    /**
     * The null checks cover a call made before mBanner is bound, and the isTurning checks stop or
     * start the timer only when its state actually changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.i("hidden-------------------------- " + hidden);
        if (hidden) {
            if (mBanner != null) {
                if (mBanner.isTurning()) {
                    LogUtils.i("banner stop");
                    mBanner.stopTurning();
                }
            }
        } else {
            if (mBanner != null) {
                if (!mBanner.isTurning()) {
                    LogUtils.i("banner start");
                    mBanner.startTurning(4000L);
                }
            }
        }
    }

    /**
     * An inner class, so it uses the fragment's mLoading, mHttp, mAdapterMy, mLLRecoTitle and
     * setEmptyView directly. showBtn selects between the recommended layout (join button) and the
     * followed layout (new-post badge).
     */
    public class CircleAdapter extends QuickAdapter<Circle> {
        private boolean showBtn;

        public CircleAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public CircleAdapter(Context context, int layoutResId, boolean showBtn) {
            super(context, layoutResId);
            this.showBtn = showBtn;
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final Circle item) {
            if (showBtn) {
                helper.setVisible(R.id.tv_join, true);
                // A logged-out tap opens ActivityLogin. A logged-in tap shows the loading dialog
                // and POSTs this row's circle_id as JSON.
                helper.setOnClickListener(R.id.tv_join, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Application.isLogin()) {
                            ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityLogin.class));
                        } else {
                            if (mLoading == null) {
                                mLoading = LoadingFragment.newInstance();
                            }
                            // The dialog is shown with an empty tag, and the same instance is
                            // reused on every tap.
                            mLoading.show(getFragmentManager(), "");
                            mHttp.post("http://api.app.example:6969/user/follow/circle", HttpUtil.makeJson(
                                            HttpUtil.KV.make("circle_id", item.getCircle_id())),
                                    new RequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            BaseResult jsonBean = JSON.parseObject(result.toString(),
                                                    new TypeReference<BaseResult>() {
                                                    });
                                            // The dialog is dismissed on both success and error,
                                            // so it never stays up after the request ends.
                                            if (mLoading != null) {
                                                mLoading.dismiss();
                                            }
                                            // On code 0 the circle moves between lists: it is
                                            // removed from this adapter, the recommended title is
                                            // hidden if the list is now empty, the followed
                                            // section is shown, and the same item is appended to
                                            // mAdapterMy with its fields as received.
                                            if (jsonBean.getCode() == 0) {
                                                setEmptyView(false);
                                                CircleAdapter.this.remove(item);
                                                if (CircleAdapter.this.getCount() == 0) {
                                                    mLLRecoTitle.setVisibility(View.GONE);
                                                }
                                                mAdapterMy.add(item);
                                            } else {
                                                // Any non-zero code shows the server's msg and
                                                // leaves both lists unchanged.
                                                ViewUtils.error(jsonBean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(int statusCode, Throwable throwable) {
                                            super.onError(statusCode, throwable);
                                            if (mLoading != null) {
                                                mLoading.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                });
            } else {
                // Followed rows hide the join button and show the badge only when new_post_count
                // is above 0.
                helper.setVisible(R.id.tv_join, false);
                if (item.getNew_post_count() > 0) {
                    helper.setVisible(R.id.tv_new_count, true);
                } else {
                    helper.setVisible(R.id.tv_new_count, false);
                }

                // The badge text is capped: 150 gives "99+", 42 gives "42", and 0 gives "0",
                // though that badge is hidden.
                if (item.getNew_post_count() > 99) {
                    helper.setText(R.id.tv_new_count, "99+");
                } else {
                    helper.setText(R.id.tv_new_count, String.valueOf(item.getNew_post_count()));
                }
            }
            // The divider is hidden only on the last row: with 3 rows, position 2 equals
            // getCount() - 1, so only its view_line is hidden.
            if (helper.getPosition() == getCount() - 1) {
                helper.setVisible(R.id.view_line, false);
            } else {
                helper.setVisible(R.id.view_line, true);
            }
            // The icon is set only when there is a logo with a non-empty thumbnail URL; otherwise
            // iv_icon is left as it is.
            if (item.getLogo() != null && !TextUtils.isEmpty(item.getLogo().getThumbnail_url())) {
                helper.setImageUri(R.id.iv_icon, Uri.parse(item.getLogo().getThumbnail_url()));
            }
            helper.setText(R.id.tv_title, item.getName());
            helper.setText(R.id.tv_des, item.getSlogan());
            // post_count is shown as a plain number, with no cap like the new-post badge.
            helper.setText(R.id.tv_post_count, String.valueOf(item.getPost_count()));
        }
    }

}
