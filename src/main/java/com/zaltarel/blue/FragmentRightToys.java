/*
 * Shows one of three toy lists in a RecyclerView, picked by the "type" argument: collected toys
 * and the follow ranking come page by page from a server, and browsing history comes from the
 * local database. onViewDidLoad sets the title and endpoint for the type. A non-empty link starts
 * request(); otherwise getHistory() loads local rows and hands them to updateUI(). The page and
 * total_page fields are shared by the scroll listener and the response handler: the listener
 * raises page before calling request(), and each response overwrites both fields with the server's
 * values. Tapping a row opens the toy detail screen, and in history mode a delete icon clears the
 * list after the user confirms.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Toys;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.db.ToysHistory;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.ToysAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.List;

import org.json.JSONObject;

public class FragmentRightToys extends BaseFragment {

    /**
     * Values expected in the "type" argument; each one picks the title, the data source and the
     * extra adapter setup.
     */
    public static final int TYPE_COLLECT = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_FOLLOW_RANK = 3;

    @Bind(id = R.id.tv_title)
    TextView mTVTitle;

    @Bind(id = R.id.iv_delete, onClick = "click")
    ImageView mIVDelete;

    @Bind(id = R.id.tv_no_result)
    TextView mTVNoResult;

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    ToysAdapter mAdapter;


    VolleyUtils mHttp = new VolleyUtils();
    /**
     * One-based page number sent as the "page" query parameter; after each response it takes the
     * server's current_page.
     */
    private int page = 1;

    /**
     * Endpoint for the server-backed lists; it stays null for TYPE_HISTORY, so onLoadMore never
     * pages and onViewDidLoad falls back to getHistory().
     */
    String link;

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_right_toys;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        mAdapter = new ToysAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItem may return null for a position, so the detail screen opens only when a
                // bean exists.
                Toys bean = mAdapter.getItem(position);
                if (bean != null) {
                    ViewUtils.startActivity(getActivity(), new Intent(getActivity(), ActivityToysDetail.class).putExtra("toy_id", bean.getToy_id()));
                }
            }
        });
        // The arguments must carry "type"; a value matching no case sets no title and leaves link
        // null, so the local history is loaded.
        type = getArguments().getInt("type");
        switch (type) {
            case TYPE_COLLECT:
                mTVTitle.setText("我的收藏");
                link = "http://api.app.example:6969/toys/collect";
                break;
            case TYPE_HISTORY:
                mTVTitle.setText("浏览历史");
                mIVDelete.setVisibility(View.VISIBLE);
                break;
            case TYPE_FOLLOW_RANK:
                mTVTitle.setText("关注排行");
                link = "http://api.app.example:6969/toy/ranks";
                // Rank mode on the adapter is switched on only for the follow ranking list.
                mAdapter.setRank(true);
                break;
        }
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // onLoadMore asks for the next page only while page is below total_page: at page 2 of 3 it
        // requests page 3, and at page 3 of 3 it stops.
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {

            @Override
            public void onLoadMore() {
                if (!TextUtils.isEmpty(link) && page < total_page) {
                    page++;
                    request();
                }
            }
        });
        if (!TextUtils.isEmpty(link)) {
            request();
        } else {
            getHistory();
        }
    }

    private void request() {
        // The callback runs only on success, so a failed request leaves the list and the page
        // fields unchanged.
        mHttp.get(link, HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Toys>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Toys>>>() {
                });
                // The server's page numbers replace the local ones, which keeps the next
                // onLoadMore in step even if a page was skipped.
                page = jsonBean.getExtra().getCurrent_page();
                total_page = jsonBean.getExtra().getTotal_page();
                // The first page replaces the list while later pages append; the empty-list
                // message is shown only for collected toys, not for the ranking.
                if (page == 1) {
                    mAdapter.clear();
                    if (DataUtils.listIsEmpty(jsonBean) && type == TYPE_COLLECT) {
                        mTVNoResult.setVisibility(View.VISIBLE);
                        mTVNoResult.setText("没玩过吧？快去物色一个吧～");
                    }
                }
                mAdapter.addAll(jsonBean.getExtra().getItems());
            }
        });
    }

    private int type;
    /**
     * Stays 0 until the first response arrives, so scrolling before then cannot trigger paging.
     */
    private int total_page;


    /**
     * Applies the first-page handling that request() uses to the history list; page is never
     * raised in history mode, so the adapter is always cleared first.
     */
    private void updateUI() {
        if (page == 1) {
            mAdapter.clear();
            if (mList == null || mList.size() == 0) {
                mTVNoResult.setVisibility(View.VISIBLE);
                mTVNoResult.setText("刚来玩？快去转一圈吧～");
            }
        }
        if (mList != null && mList.size() > 0) {
            mAdapter.addAll(mList);
        }
    }

    /**
     * History rows from the last getHistory() call, already converted to Toys.
     */
    List<Toys> mList;

    private void getHistory() {
        // Rows are converted to Toys so that the adapter used for server lists can show history
        // too.
        List<ToysHistory> list = DBHelper.getInstance().loadToysHistory();
        mList = DataUtils.toToys(list);
        updateUI();
    }

    private void deleteHistory() {
        DBHelper.getInstance().clearToysHistory();
    }

    /**
     * Bound as the onClick handler of mIVDelete; that icon is made visible only in history mode.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                ViewUtils.makeConfirm(getActivity(), "确定清空浏览历史？", null, new ViewUtils.ButtonCallback() {
                    @Override
                    public void onPositive(Dialog d) {
                        // The screen is cleared at once while the database is wiped on a separate
                        // thread, so the dialog callback does not wait for the delete.
                        mAdapter.clear();
                        mTVNoResult.setVisibility(View.VISIBLE);
                        mTVNoResult.setText("刚来玩？快去转一圈吧～");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteHistory();
                            }
                        }).start();
                    }

                    @Override
                    public void onNegative(Dialog d) {
                    }
                }).show();
                break;
        }
    }

}
