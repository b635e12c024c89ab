/*
 * Shows one tag's posts as a paged list with pull-to-refresh and load-more. Fragment arguments
 * pick the tag and, through pos, which endpoint to call. The refresh handler, the scroll listener
 * and the request callbacks share page and total_page: refresh resets page to 1, load-more raises
 * it, and request() sends the current page. Each reply then overwrites page and total_page with
 * the server's values.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

public class FragmentTopicPost extends BaseFragment {

    private BaseRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutMgr;
    private PostAdapter mAdapter;
    private int post_tag_id;//分类ID
    private int mPosition;
    private String link;
    private VolleyUtils mHttp = new VolleyUtils();
    private int page = 1;
    PtrClassicFrameLayout mFrameLayout;
    /**
     * Zero until the first reply arrives, so load-more sends nothing before then.
     */
    private int total_page;

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        //获取数据
        mPosition = getArguments().getInt("pos", 0);
        post_tag_id = getArguments().getInt("post_tag_id", 0);
        //判断是推荐还是非推荐
        if (mPosition == 1) {
            link = "http://api.shop.example:6969/post/tag/recommended";
        } else {
            link = "http://api.shop.example:6969/post/tag/detail";
        }
        mRecyclerView = (BaseRecyclerView) id(R.id.rv_list);
        mFrameLayout = (PtrClassicFrameLayout) id(R.id.ptr_layout);
        mFrameLayout.setLastUpdateTimeRelateObject(getActivity());

        mFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The cast means this fragment must sit in ActivityTopicList; a pull starts only
                // when that activity's offset is 0 and the list content is scrolled to its top.
                return ((ActivityTopicList) getActivity()).offset == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always asks for page 1, so the reply replaces the list rather than
                // appending to it.
                page = 1;
                request();
            }
        });

        mLayoutMgr = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutMgr);
        mRecyclerView.setHasFixedSize(true);
        int dividerHeight = Util.dip2px(getActivity(), 10);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(dividerHeight, dividerHeight));

        mAdapter = new PostAdapter(getActivity());
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Post bean = mAdapter.getItem(position);
                if (bean != null)
                    ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityPostDetail.class).putExtra("id", bean.getPost_id()));
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, mLayoutMgr) {
            @Override
            public void onLoadMore() {
                // E.g. with page 2 of total_page 3 the next page 3 is requested; at page 3 nothing
                // is sent.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });

        request();
    }

    @Override
    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_topic_post;
    }

    private void request() {
        mHttp.get(link, HttpUtil.makeUrlParams(HttpUtil.KV.make("post_tag_id", post_tag_id), HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                });
                // The refresh header is released on every reply, before the code check, so a
                // nonzero code still ends the pull animation.
                mFrameLayout.refreshComplete();
                // Page and total come from the reply's extra, so they follow the server's values
                // even when the code is not 0.
                page = jsonBean.getExtra().getCurrent_page();
                total_page = jsonBean.getExtra().getTotal_page();
                if (jsonBean.getCode() == 0) {
                    // Page 1 replaces the list contents; later pages are appended after the
                    // existing items.
                    if (page == 1)
                        mAdapter.clear();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                // Released here too, so a failed request does not leave the header spinning.
                mFrameLayout.refreshComplete();
                // a failed load-more asks for the same page next time
                if (page > 1) {
                    page--;
                }
            }
        });
    }

}
