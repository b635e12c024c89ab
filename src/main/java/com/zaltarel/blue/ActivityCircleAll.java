/*
 * Lists all circles with pull-to-refresh; tapping a circle opens its posts, and the adapter's like
 * callback toggles following it. request fetches the full list and replaces the adapter contents,
 * and autoRefresh triggers the first load through the same PtrHandler path as a manual pull.
 * Following posts circle_id as JSON, while unfollowing sends it as URL parameters on DELETE. On
 * code 0 the circle's is_follow_circle flag is flipped locally and the list is redrawn, without
 * reloading. One LoadingFragment, created on first use and reused, is shown before each follow
 * request and dismissed on success or error.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.CircleAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.LoadingLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class ActivityCircleAll extends BaseActivity {

    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    @Bind(id = R.id.layout_loading)
    LoadingLayout mLoadingLayout;

    // HTTP请求
    VolleyUtils mHttp = new VolleyUtils();
    // 适配器
    CircleAdapter mAdapter;
    // 加载中
    LoadingFragment mLoading;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_circle_all;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mAdapter = new CircleAdapter(this, new CircleAdapter.Callback() {
            @Override
            public void like(final Circle circle) {
                // A null circle is ignored, and logged-out users go to login without any request
                // being sent.
                if (circle != null) {
                    if (!Application.isLogin()) {
                        start(new Intent(ActivityCircleAll.this, ActivityLogin.class));
                    } else {
                        // Created on the first tap and reused for later ones.
                        if (mLoading == null) {
                            mLoading = LoadingFragment.newInstance();
                        }
                        mLoading.show(getSupportFragmentManager(), "");

                        // 关注
                        if (circle.getIs_follow_circle() == 0) {
                            // is_follow_circle 0 takes this follow branch; any other value takes
                            // the unfollow branch below.
                            mHttp.post("http://api.shop.example:6969/user/follow/circle", HttpUtil.makeJson(
                                    HttpUtil.KV.make("circle_id", circle.getCircle_id())),
                                    new RequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                            });
                                            // Dismissed before the code is checked, so the spinner
                                            // goes away on both success and a server-side failure;
                                            // only code 0 changes the local flag.
                                            if (mLoading != null) mLoading.dismiss();
                                            if (jsonBean.getCode() == 0) {
                                                circle.setIs_follow_circle(1);
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                ViewUtils.error(jsonBean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(int statusCode, Throwable throwable) {
                                            super.onError(statusCode, throwable);
                                            if (mLoading != null) mLoading.dismiss();
                                        }
                                    }
                            );
                        }
                        // 取消关注
                        else {
                            // Unfollow mirrors the follow path but sends circle_id as URL
                            // parameters; on code 0 it sets the flag back to 0.
                            mHttp.delete("http://api.shop.example:6969/user/follow/circle", HttpUtil.makeUrlParams(
                                    HttpUtil.KV.make("circle_id", circle.getCircle_id())),
                                    new RequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                            });
                                            if (mLoading != null) mLoading.dismiss();
                                            if (jsonBean.getCode() == 0) {
                                                circle.setIs_follow_circle(0);
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                ViewUtils.error(jsonBean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(int statusCode, Throwable throwable) {
                                            super.onError(statusCode, throwable);
                                            if (mLoading != null) mLoading.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens ActivityPost for the tapped circle, passing its id as the circle_id extra.
                start(new Intent(ActivityCircleAll.this, ActivityPost.class)
                        .putExtra("circle_id", mAdapter.getItem(position).getCircle_id()));
            }
        });

        mFrameLayout.setLastUpdateTimeRelateObject(this);
        // Every pull, including the one started by autoRefresh below, runs request.
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                request();
            }
        });


        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // The adapter is attached before autoRefresh, so the first response already has a list to
        // fill.
        mRecyclerView.setAdapter(mAdapter);

        // 刷新数据
        mFrameLayout.autoRefresh();
    }

    @Override
    public Context getCls() {
        return this;
    }


    private void request() {
        // GET with no parameters. Both callbacks end the pull refresh and the loading layout
        // first, so the indicators stop whatever the outcome. On code 0 the adapter is cleared
        // before refilling, so circles missing from the reply disappear; a non-zero code keeps the
        // old list.
        mHttp.get("http://api.shop.example:6969/circle", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();

                JsonResult<ListBean<Circle>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<Circle>>>() {
                        });
                if (jsonBean.getCode() == 0) {
                    mAdapter.clear();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable e) {
                super.onError(statusCode, e);
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
            }
        });
    }

}
