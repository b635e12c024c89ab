/*
 * Shows a paged, pull-to-refresh list of posts in one of three modes picked by the "type" intent
 * extra: the user's own posts, posts the user took part in, and collected posts. onViewDidLoad
 * wires the refresh handler, adapter, click handlers and a load-more scroll listener, sets the
 * mode's list URL, delete URL and dialog texts, then starts an automatic refresh. A refresh resets
 * page to 1 and calls request, which fetches one page, clears the adapter on page 1, appends the
 * items and records the current and total page counts. In modes 1 and 3 a long press asks for
 * confirmation and sends a delete request; a successful delete removes the item and shows the
 * empty view once the list runs out.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Post;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.DataUtils;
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

/**
 * 我的帖子 、 我收藏的、 我参与的
 */
public class ActivityMyPost extends BaseActivity {

    @Bind(id = R.id.layout_loading)
    LoadingLayout mLoadingLayout;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    PostAdapter mAdapter;
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Page number sent with the next request; set to 1 on refresh, raised by load-more, and
     * replaced by the server's current_page after each successful non-empty response.
     */
    int page = 1;
    /**
     * Page count from the last successful non-empty response; it stays 0 until then, so load-more
     * before the first result only raises page without requesting.
     */
    int total_page;

    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;

    @Bind(id = R.id.rl_no_data)
    RelativeLayout mRLNoData;
    @Bind(id = R.id.tv_empty_msg)
    TextView mTVNoDataMsg;

    /**
     * Mode from the "type" extra, 1 by default; it picks the title, URLs, dialog texts and the
     * empty-view icon and text in setEmpty.
     */
    int type;

    String link;

    /**
     * deleteLink, msg and tip are set only for types 1 and 3; type 2 leaves them null, which
     * matches the long-press check that skips the dialog for the participated list.
     */
    String deleteLink;
    String msg;
    String tip;

    protected int onLoadViewResource() {
        return R.layout.activity_my_post;
    }

    protected void onViewDidLoad(Bundle savedInstanceState) {

        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.disableWhenHorizontalMove(true);

        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting page before request makes the response clear the adapter, so a pull
                // replaces the list instead of appending to it.
                page = 1;
                request();
            }
        });

        mAdapter = new PostAdapter(this);

        mRecyclerView.setHasFixedSize(true);// 在内容不会改变RecyclerView大小的情况下，提高RecyclerView的性能
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(this, 10.0F), Util.dip2px(this, 10.0F)));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                Post postBean = mAdapter.getItem(position);
                if (postBean != null) {
                    start(new Intent(ActivityMyPost.this, ActivityPostDetail.class).putExtra("id", postBean.getPost_id()));
                }

            }
        });

        mAdapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {

                // Compares link with the participated-posts URL, so only modes 1 and 3, which have
                // deleteLink, msg and tip set, get the delete dialog.
                if (!link.equals("http://api.forum.example:6969/user/participated/post")) {

                    // Final so the dialog and the delete callback below can refer to the same item
                    // after the long press returns.
                    final Post postBean = mAdapter.getItem(position);

                    new MaterialDialog.Builder(ActivityMyPost.this)
                            .content(msg)
                            .positiveText("确定")
                            .negativeText("取消")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    dialog.dismiss();

                                    // Sends the post id as a URL parameter to deleteLink; in mode
                                    // 1 this deletes the post, in mode 3 it removes the post from
                                    // the collection.
                                    mHttp.delete(deleteLink,
                                            HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", postBean.getPost_id())),
                                            new RequestCallback() {

                                                @Override
                                                public void onSuccess(JSONObject result) {
                                                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                                    });
                                                    // Code 0 means success; any other code shows the
                                                    // server message and leaves the list unchanged.
                                                    if (jsonBean.getCode() == 0) {
                                                        ViewUtils.success(tip);
                                                        mAdapter.remove(postBean);

                                                        // Removing the last item swaps the list for the
                                                        // mode's empty view without a reload.
                                                        if (mAdapter.getItemCount() == 0) {
                                                            setEmpty(true);
                                                        }

                                                    } else {
                                                        ViewUtils.error(jsonBean.getMsg());
                                                    }

                                                }
                                            });

                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();

                }

                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        mRecyclerView.setAdapter(mAdapter);// 绑定适配器

        // 封装了滑动暂停和恢复加载图片的逻辑
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {

                // page is raised before the check, e.g. with total_page 3 and page 3 it becomes 4
                // and no request goes out; the next refresh sets it back to 1.
                page++;
                if (page <= total_page) {
                    request();
                }

            }
        });

        // Must run before autoRefresh below, because request reads link and setEmpty reads type.
        type = getIntent().getIntExtra("type", 1);

        if (type == 1) {
            setTitle("我的帖子");
            link = "http://api.forum.example:6969/posts";
            deleteLink = "http://api.forum.example:6969/post";
            msg = "确定删除这条帖子吗？";
            tip = "删除成功";
        } else if (type == 2) {
            setTitle("我参与的");
            link = "http://api.forum.example:6969/user/participated/post";
        } else if (type == 3) {
            setTitle("我收藏的");
            link = "http://api.forum.example:6969/user/collected/post";
            deleteLink = "http://api.forum.example:6969/user/collect/post";

            msg = "确定取消收藏吗？";
            tip = "取消成功";
        }

        // Starts a refresh that runs onRefreshBegin above, so the first page loads without a user
        // pull.
        mFrameLayout.autoRefresh();// 自动刷新

    }

    @Override
    public Context getCls() {
        return this;
    }

    // 空视图是否显示
    private void setEmpty(boolean isEmpty) {
        // Swaps between the refresh frame holding the list and the no-data layout; a type outside
        // 1 to 3 leaves the empty message text and icon as they were.
        if (isEmpty) {
            switch (type) {
                case 1:
                    mTVNoDataMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_publish, 0, 0);
                    mTVNoDataMsg.setText(R.string.no_publish);
                    break;
                case 2:
                    mTVNoDataMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_comment, 0, 0);
                    mTVNoDataMsg.setText(R.string.no_comment);
                    break;
                case 3:
                    mTVNoDataMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collect, 0, 0);
                    mTVNoDataMsg.setText(R.string.no_collect);
                    break;
            }

            // Each visibility is set only when it differs, so calling setEmpty repeatedly with the
            // same value changes nothing.
            if (mFrameLayout.getVisibility() == View.VISIBLE) {
                mFrameLayout.setVisibility(View.GONE);
            }
            if (mRLNoData.getVisibility() == View.GONE) {
                mRLNoData.setVisibility(View.VISIBLE);
            }

        } else {
            if (mRLNoData.getVisibility() == View.VISIBLE) {
                mRLNoData.setVisibility(View.GONE);
            }

            if (mFrameLayout.getVisibility() == View.GONE) {
                mFrameLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fetches page number `page` of link; both callbacks end the pull indicator and the loading
     * layout, so neither keeps spinning after a reply.
     */
    private void request() {

        mHttp.get(link,
                HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        mFrameLayout.refreshComplete();
                        mLoadingLayout.loadComplete();
                        JsonResult<ListBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Post>>>() {
                        });
                        if (jsonBean.getCode() == 0) {

                            // Only the first page clears, so later pages add to what is already
                            // shown.
                            if (page == 1) {
                                mAdapter.clear();
                            }

                            // An empty page after the first leaves the list as it is; only an
                            // empty first page shows the empty view.
                            if (DataUtils.listIsNotEmpty(jsonBean)) {

                                setEmpty(false);

                                // Taking the page from the server keeps the counter in step with
                                // what was actually returned.
                                page = jsonBean.getExtra().getCurrent_page();
                                total_page = jsonBean.getExtra().getTotal_page();

                                mAdapter.addAll(jsonBean.getExtra().getItems());

                            } else if (page == 1) {
                                setEmpty(true);
                            }

                        }

                    }

                    @Override
                    public void onError(int statusCode, Throwable error) {
                        // On failure the adapter and page counters are left as they were.
                        super.onError(statusCode, error);
                        mFrameLayout.refreshComplete();
                        mLoadingLayout.loadComplete();
                    }

                });

    }

}
