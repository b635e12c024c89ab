/*
 * Lists the posts of one user, given by the user_id argument, and loads further pages as the list
 * is scrolled to the end. page and total_page hold the paging state. Load-more increments page
 * while it is below total_page, and each successful response sets both from the server. There is
 * no pull-to-refresh, so after the initial load the list only grows. Tapping a post opens its
 * detail screen with the post id.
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
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class FragmentOtherPost extends BaseFragment {
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    VolleyUtils mHttp = new VolleyUtils();
    PostAdapter mAdapter;
    /**
     * Whose posts to show; read once from the arguments when the view loads and sent with every
     * request.
     */
    int user_id;
    /**
     * total_page stays 0 until the first response, so load-more does nothing before then.
     */
    int page = 1, total_page;
    LinearLayoutManager manager;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_other_post;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a missing argument requests user 0;
        // getArguments must not be null.
        user_id = bundle.getInt("user_id");
        mRecyclerView.setHasFixedSize(true);
        manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(getActivity(), 10), Util.dip2px(getActivity(), 10)));
        mAdapter = new PostAdapter(getActivity());
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Post bean = mAdapter.getItem(position);
                if (bean != null) {
                    ViewUtils.startActivity(FragmentOtherPost.this.getActivity(), new Intent(FragmentOtherPost.this.getActivity(), ActivityPostDetail.class).putExtra("id", bean.getPost_id()));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // Example: page 1 of 2 requests page 2; at 2 of 2 no request is made. page is
                // raised before the response arrives.
                if (page < total_page) {
                    page += 1;
                    request();
                }
            }
        });
        // Initial load of page 1.
        request();
    }

    private void request() {
        // Sends both user_id and page as URL parameters.
        mHttp.get("http://api.app.example:6969/posts", HttpUtil.makeUrlParams(HttpUtil.KV.make("user_id", user_id), HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // Only page 1 clears, so the initial load replaces the list and later pages
                    // append.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                    // The server's values replace the local counters, which the next load-more
                    // compares.
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                // Only the base handling runs; the list and paging state are left as they were.
                super.onError(statusCode, throwable);
            }
        });
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }
}
