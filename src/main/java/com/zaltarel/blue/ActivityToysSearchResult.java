/*
 * Result screen for one keyword taken from the "keyword" extra. It records the keyword in search
 * history, then loads matching toys page by page into a list whose items open ActivityToysDetail
 * with a "toy_id" extra. search builds its request from the shared fields mKeyword and page. Its
 * callback overwrites page and total_page from the server's reply, and the scroll listener's
 * onLoadMore then reads them to decide whether a further page exists. A first page with no items
 * swaps the list for the no-result text.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Toys;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.Base64Util;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.PreferenceApp;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.ToysAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityToysSearchResult extends BaseActivity {

    ToysAdapter mAdapter;
    private VolleyUtils mHttp = new VolleyUtils();

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(id = R.id.tv_no_result)
    TextView mTVNoResult;

    /**
     * page is the page to ask for next and, after each reply, the page the server says it
     * returned. total_page stays 0 until the first reply, so onLoadMore fetches nothing before
     * then.
     */
    private int page = 1, total_page;
    private String mKeyword;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_toys_search_result;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {

        mKeyword = getIntent().getStringExtra("keyword");

        setTitle(mKeyword);

        // History is written before any request, so a keyword is recorded even when the search
        // then returns nothing or fails.
        addHistory(mKeyword);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(
                Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                // Example: after a reply with current_page 2 and total_page 3, one load-more asks
                // for page 3. Once page reaches 3, further scrolls send nothing.
                if (page < total_page) {
                    page++;
                    search();
                }
            }
        });

        mAdapter = new ToysAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toys bean = mAdapter.getItem(position);
                if (bean != null) {
                    start(new Intent(ActivityToysSearchResult.this,
                            ActivityToysDetail.class).putExtra("toy_id", bean.getToy_id()));
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        search();
    }

    private void search() {
        mHttp.get("http://api.toyshop.example:6969/toys/search",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("keyword", mKeyword),
                        HttpUtil.KV.make("page", page)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<ListBean<Toys>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<ListBean<Toys>>>() {
                                });
                        // The server's page numbers replace the local counter, so the next
                        // load-more continues from the page actually returned.
                        page = jsonBean.getExtra().getCurrent_page();
                        total_page = jsonBean.getExtra().getTotal_page();
                        if (DataUtils.listIsNotEmpty(jsonBean)) {
                            setViewVisible(true);
                            // Page 1 replaces the list contents while later pages append. An empty
                            // later page leaves the current list and its visibility as they are.
                            if (page == 1)
                                mAdapter.clear();
                            mAdapter.addAll(jsonBean.getExtra().getItems());
                        } else if (page == 1)
                            setViewVisible(false);
                    }
                });
    }

    /**
     * Switches between the list and the no-result text; each view is changed only when its
     * visibility differs from the target.
     */
    private void setViewVisible(boolean flag) {
        if (flag) {
            if (mTVNoResult.getVisibility() == View.VISIBLE)
                mTVNoResult.setVisibility(View.GONE);
            if (mRecyclerView.getVisibility() == View.GONE)
                mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (mRecyclerView.getVisibility() == View.VISIBLE)
                mRecyclerView.setVisibility(View.GONE);
            if (mTVNoResult.getVisibility() == View.GONE)
                mTVNoResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries are stored Base64Util-encoded and joined with commas, and a keyword whose encoding
     * is already present is not added again. Example: stored "A" plus a new keyword encoding to
     * "B" becomes "A,B", while an empty store simply becomes "B".
     */
    private void addHistory(String keyword) {
        String history = (String) PreferenceApp.getParam("toys_search_history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] historys = history.split(",");
            for (String s : historys) {
                if (s.equals(Base64Util.encodeToString(keyword))) {
                    return;
                }
            }
            history += ",";
        }
        history += Base64Util.encodeToString(keyword);
        PreferenceApp.setParam("toys_search_history", history);
    }

    @Override
    public Context getCls() {
        return this;
    }
}
