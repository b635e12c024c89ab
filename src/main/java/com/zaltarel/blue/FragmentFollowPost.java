/*
 * Shows posts from followed authors in a paged list with pull-to-refresh, and lets the user follow
 * or unfollow a post's author in place. The fields page and page_total drive paging.
 * Pull-to-refresh, the adapter's refresh callback and the refresh text view each reset page to 1
 * before calling request, and scrolling to the end asks for the next page. Each response decides
 * whether the list is in recommended mode, which shows the header and a footer button and turns
 * off load-more. Follow and unfollow calls rewrite the follow flag on every loaded post by that
 * author and recompute mIsFollow, which switchScanStyle uses to style the footer.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Post;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.FollowPostAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONObject;

public class FragmentFollowPost extends BaseFragment {
    /**
     * One request helper serves the list load and the follow and unfollow calls.
     */
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Page to ask for next; request sends it, and a successful response overwrites it with the
     * server's current page.
     */
    int page = 1;
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.rv_list)
    BaseRecyclerView mRecyclerView;
    FollowPostAdapter mAdapter;
    /**
     * Total page count from the last successful response; load-more runs only while page is below
     * it, and it stays 0 until the first response, so load-more cannot fire before then.
     */
    int page_total;
    @Bind(id = R.id.layout_loading)
    LoadingLayout mLoadingLayout;
    @Bind(id = R.id.tv_refresh, onClick = "click")
    TextView mTVRefresh;
    @Bind(id = R.id.rl_header)
    RelativeLayout mRLHeader;
    /**
     * Built in code by buildFooterView, not bound from the layout; it is added to the list only in
     * recommended mode.
     */
    RelativeLayout mFooterView;

    TextView mTVFooterScan;

    /**
     * True when the last successful response had is_recommended equal to 1; it turns off load-more
     * and lets the footer be shown and clicked.
     */
    boolean mIsRecommend;
    /**
     * Whether any loaded post has a followed author, as worked out by the follow callbacks; it
     * starts false and request never sets it, so the footer starts in its disabled style.
     */
    boolean mIsFollow;

    public static FragmentFollowPost newInstance() {
        return new FragmentFollowPost();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_follow_post;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        // The footer must exist before any response arrives, since the success handler may add it
        // and switchScanStyle styles mTVFooterScan.
        buildFooterView();
        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Restart from the first page so the success handler clears the list before adding
                // the fresh items.
                page = 1;
                request();
            }
        });
        mAdapter = new FollowPostAdapter(getActivity(), new FollowPostAdapter.Callback() {
            @Override
            public void follow(final Post post) {
                // A value of 1 means the author is already followed, so this sends a DELETE with
                // the user id as URL parameters; otherwise it sends a POST with a JSON body.
                if (post.getIs_follow_author() == 1) {
                    mHttp.delete("http://api.app.example:6969/user/follow", HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", post.getAuthor().getUser_id())), new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                            });
                            // Only code 0 changes local state; on any other code the flags and
                            // list stay as they were.
                            if (jsonBean.getCode() == 0) {
                                List<Post> posts = mAdapter.getList();
                                // Unmark this author's posts; stay "following" if any other followed author remains
                                mIsFollow=false;
                                // Example: loaded posts by A, A and B, all with followed authors;
                                // unfollowing A sets both A posts to 0, and the B post keeps
                                // mIsFollow true. If only A's posts were loaded, mIsFollow ends
                                // false and the footer turns disabled.
                                for (Post p : posts) {
                                    if (p.getIs_follow_author() == 1) {
                                        if (p.getAuthor().getUser_id() == post.getAuthor().getUser_id()) {
                                            p.setIs_follow_author(0);
                                        }else{
                                            mIsFollow=true;
                                        }
                                    }
                                }
                                // Restyle the footer from the new mIsFollow before the rows are
                                // redrawn.
                                switchScanStyle();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    mHttp.post("http://api.app.example:6969/user/follow", HttpUtil.makeJson(HttpUtil.KV.make("user_id", post.getAuthor().getUser_id())), new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                            });
                            if (jsonBean.getCode() == 0) {
                                List<Post> posts = mAdapter.getList();
                                // A successful follow leaves at least one followed author loaded,
                                // so the flag is set without a scan.
                                mIsFollow=true;
                                for (Post p : posts) {
                                    // Every loaded post by the same author is marked, not only the
                                    // tapped one, so their follow buttons agree.
                                    if (p.getAuthor().getUser_id() == post.getAuthor().getUser_id()) {
                                        if (p.getIs_follow_author() == 0) {
                                            p.setIs_follow_author(1);
                                        }
                                    }
                                }
                                switchScanStyle();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void refresh() {
                // Adapter-triggered reload, with the same reset as pull-to-refresh.
                page = 1;
                request();
            }
        });
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item means no post at that position, so the tap opens nothing; otherwise
                // the post id goes in the id extra.
                Post bean = mAdapter.getItem(position);
                if (bean != null) {
                    ViewUtils.startActivity(FragmentFollowPost.this.getActivity(), new Intent(FragmentFollowPost.this.getActivity(), ActivityPostDetail.class).putExtra("id", bean.getPost_id()));
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(getActivity(), 10)));
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // In recommended mode no further pages are loaded.
                if (!mIsRecommend) {
                    // Example: at page 2 of 3, page becomes 3 and is loaded; at page 3 of 3
                    // nothing happens. page is raised before the response arrives.
                    if (page < page_total) {
                        page += 1;
                        request();
                    }
                }
            }
        });
        // Initial load of page 1.
        request();
    }

    private void request() {
        // Only page is sent; the is_recommended flag in the response tells which mode to show.
        mHttp.get("http://api.app.example:6969/user/following/posts", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Stop the refresh indicator first, so it ends even when the response code is not
                // 0.
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    mIsRecommend = jsonBean.getExtra().getIs_recommended() == 1;
                    mAdapter.setRecommend(mIsRecommend);
                    if (mIsRecommend) {
                        mRLHeader.setVisibility(View.VISIBLE);
                    } else {
                        mRLHeader.setVisibility(View.GONE);
                    }
                    // The footer is re-added on each recommended response, and addFooter removes
                    // the old one first so only one copy shows.
                    if (mIsRecommend) {
                        addFooter();
                    } else {
                        mRecyclerView.removeFooterView(mFooterView);
                    }
                    // Checked before page is overwritten below, so only a first-page request
                    // clears the old items.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    // The server's page replaces the local counter, which keeps the next load-more
                    // in step with what was returned.
                    page=jsonBean.getExtra().getCurrent_page();
                    page_total = jsonBean.getExtra().getTotal_page();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                    // Uses the page the server returned; after a refresh the list jumps back to
                    // the top.
                    if (page == 1) {
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                // The error path also ends the refresh indicator; the list is left as it was.
                mFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Named in the onClick attribute of the Bind on mTVRefresh, so renaming it breaks that
     * binding.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                page = 1;
                request();
                break;
        }
    }

    private void buildFooterView() {
        // 15 dp outer padding, converted to pixels for the current screen.
        int p = Util.dip2px(getActivity(), 15);
        mFooterView = new RelativeLayout(getActivity());
        mFooterView.setPadding(p, p, p, p);
        mTVFooterScan = new TextView(getActivity());
        mTVFooterScan.setText("开始浏览动态");
        mTVFooterScan.setGravity(Gravity.CENTER);
        mTVFooterScan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTVFooterScan.setTextColor(getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = Util.dip2px(getActivity(), 10);
        mTVFooterScan.setPadding(0, padding, 0, padding);
        mTVFooterScan.setLayoutParams(params);
        // Starts in the enabled look; switchScanStyle resets it each time the footer is added.
        mTVFooterScan.setBackgroundResource(R.drawable.shape_un_follow);
        mTVFooterScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps reload only when in recommended mode and at least one author is followed,
                // which matches the enabled style; the reload starts again at page 1.
                if (mIsRecommend&&mIsFollow) {
                    page = 1;
                    request();
                }
            }
        });
        mFooterView.addView(mTVFooterScan);
    }

    private void addFooter() {
        // The count check stops the footer from being added twice when several recommended
        // responses arrive in a row.
        if (mRecyclerView.getFooterViewsCount() > 0) {
            mRecyclerView.removeFooterView(mFooterView);
        }
        switchScanStyle();
        mRecyclerView.addFooterView(mFooterView);
    }

    /**
     * Picks one of two looks from mIsFollow: disabled colors when nothing is followed, and white
     * text on the follow shape otherwise. The footer's click handler tests the same flag.
     */
    private void switchScanStyle() {
        if (!mIsFollow) {
            mTVFooterScan.setTextColor(getResources().getColor(R.color.button_disabled_text));
            mTVFooterScan.setBackgroundResource(R.drawable.button_disabled);
        } else {
            mTVFooterScan.setTextColor(getResources().getColor(R.color.white));
            mTVFooterScan.setBackgroundResource(R.drawable.shape_un_follow);
        }
    }
}
