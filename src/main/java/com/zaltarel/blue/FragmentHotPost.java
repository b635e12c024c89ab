/*
 * Shows hot posts in a pull-to-refresh list that loads more pages as the user scrolls. page and
 * page_total hold the paging state. Pull-to-refresh resets page to 1, load-more increments it
 * while it is below page_total, and each successful response replaces both with the server's
 * values. Tapping a post opens its detail screen with the post id.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Post;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.PostAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class FragmentHotPost extends BaseFragment {
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    VolleyUtils mHttp = new VolleyUtils();
    PostAdapter mAdapter;
    @Bind(id = R.id.layout_loading)
    LoadingLayout mLoadingLayout;
    /**
     * page is the page to request next; page_total is 0 until the first response, which keeps
     * load-more idle until then.
     */
    int page = 1, page_total;

    public static FragmentHotPost newInstance() {
        return new FragmentHotPost();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_hot_post;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Reset so the success handler clears the old list before adding the first page.
                page = 1;
                request();
            }
        });

        mAdapter = new PostAdapter(getActivity());
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Post bean = mAdapter.getItem(position);
                // Null items are skipped, so a tap where no post exists does nothing.
                if (bean != null) {
                    ViewUtils.startActivity(FragmentHotPost.this.getActivity(), new Intent(FragmentHotPost.this.getActivity(), ActivityPostDetail.class).putExtra("id", bean.getPost_id()));
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        // 10 dp in both arguments, converted to pixels.
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(getActivity(), 10), Util.dip2px(getActivity(), 10)));
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // Example: with page 1 of 4, reaching the end asks for page 2; at 4 of 4 nothing
                // is requested. page is raised before the response arrives.
                if (page < page_total) {
                    page += 1;
                    request();
                }
            }
        });
        // First load, page 1.
        request();
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/post/hotposts", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Called before the code is checked, so the refresh indicator stops on any parsed
                // response.
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // Tested before page is overwritten, so only a first-page load replaces the
                    // list and later pages append.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    // The server's values become the paging state for the next load-more.
                    page = jsonBean.getExtra().getCurrent_page();
                    page_total = jsonBean.getExtra().getTotal_page();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                // The error path also stops the indicator; items and paging stay unchanged.
                mFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }
}
