/*
 * Shows one page-by-page toy list for a category, brand and parent taken from the arguments,
 * opening a toy's detail screen when a row is tapped. The first request waits until the view is
 * built and the inherited visibility flag is set, and it is sent only once; after that, more pages
 * are fetched as the list scrolls near its end. Each response sets the current and total page from
 * the server. Page 1 replaces the list and later pages are appended.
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
import com.zaltarel.bean.Toys;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.ToysAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class FragmentToysList extends LazyLoadFragment {

    ToysAdapter mAdapter;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    int category_id;
    int brand_id;
    int parent_id;
    /**
     * Page number sent with the next request; starts at 1 and is reset from each response.
     */
    private int page = 1;

    /**
     * Stays 0 until the first response, so onLoadMore does nothing before then.
     */
    private int total_page;
    /**
     * Lazy-load gates: mIsPrepare becomes true once the views exist, and mIsLoaded once the first
     * request has been sent.
     */
    private boolean mIsPrepare;
    private boolean mIsLoaded;

    VolleyUtils mHttp;

    public FragmentToysList() {
        mHttp = new VolleyUtils();
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        category_id = getArguments().getInt("category_id");
        brand_id = getArguments().getInt("brand_id");
        parent_id = getArguments().getInt("parent_id");
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // E.g. page 2 of total 3 fetches page 3, and at page 3 further scrolling sends
                // nothing.
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });
        mAdapter = new ToysAdapter();
        mAdapter.setRank(true);
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toys bean = mAdapter.getItem(position);
                if (bean != null) {
                    ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityToysDetail.class).putExtra("toy_id", bean.getToy_id()));
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Marked ready only after the adapter is attached, so a response never arrives before
        // mAdapter exists.
        mIsPrepare = true;
        lazyLoad();
    }

    private void request() {
        mHttp.get("http://api.shop.example:6969/toyslist", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page),
                HttpUtil.KV.make("current_id", category_id),
                HttpUtil.KV.make("brand_id", brand_id),
                HttpUtil.KV.make("parent_id", parent_id)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Toys>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Toys>>>() {
                });
                // The page is taken from the server, not from the local counter, so the next
                // onLoadMore continues from what was actually returned.
                page = jsonBean.getExtra().getCurrent_page();
                total_page = jsonBean.getExtra().getTotal_page();
                // A first-page response clears the rows before adding, so a reload does not
                // duplicate them; later pages append.
                if (page == 1) {
                    mAdapter.clear();
                }
                mAdapter.addAll(jsonBean.getExtra().getItems());
            }
        });
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_toys_list;
    }

    @Override
    protected void lazyLoad() {
        // Runs only when the views are ready and the fragment is visible, and only once; whichever
        // of onViewDidLoad or a visibility change comes last sends the request.
        if (!mIsPrepare || !mIsVisible || mIsLoaded) {
            return;
        }

        request();
        // Set when the request is sent, not when it returns, so becoming visible again does not
        // send a second one.
        mIsLoaded = true;
    }
}
