package com.zaltarel.blue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.MsgCount;
import com.zaltarel.bean.Notice;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.NoticeAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.RecyclerItemDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONObject;

public class FragmentTab2 extends BaseFragment {

    VolleyUtils mHttp = new VolleyUtils();

    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;

    @Bind(id = R.id.rv_list)
    BaseRecyclerView mRecyclerView;

    RelativeLayout mRLDynamic, mRLLetter, mRLSecretary;

    TextView mTVDynamicCount, mTVDynamicDate, mTVLetterCount, mTVLetterDate, mTVSecretaryCount, mTVSecretaryDate;

    private int target_id;

    private int page = 1;
    private int total_page;

    NoticeAdapter mAdapter;

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);

        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                requestNotice();
                requestDynamicCount();
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(Util.dip2px(getActivity(), 8)));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new NoticeAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        View view = View.inflate(getActivity(), R.layout.layout_msg_header, null);
        mRLDynamic = (RelativeLayout) view.findViewById(R.id.rl_dynamic);
        mRLLetter = (RelativeLayout) view.findViewById(R.id.rl_letter);
        mRLSecretary = (RelativeLayout) view.findViewById(R.id.rl_secretary);

        mTVDynamicDate = (TextView) view.findViewById(R.id.tv_dy_date);
        mTVDynamicCount = (TextView) view.findViewById(R.id.tv_dy_count);
        mTVLetterDate = (TextView) view.findViewById(R.id.tv_letter_date);
        mTVLetterCount = (TextView) view.findViewById(R.id.tv_letter_count);
        mTVSecretaryDate = (TextView) view.findViewById(R.id.tv_secretary_date);
        mTVSecretaryCount = (TextView) view.findViewById(R.id.tv_secretary_count);

        mRLDynamic.setOnClickListener(clickListener);
        mRLLetter.setOnClickListener(clickListener);
        mRLSecretary.setOnClickListener(clickListener);

        mRecyclerView.addHeaderView(view);

        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                if (page < total_page) {
                    page++;
                    requestNotice();
                }
            }
        });

        requestNotice();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Application.isLogin()) {
                ViewUtils.startActivity(FragmentTab2.this.getActivity(), new Intent(getActivity(), ActivityLogin.class));
            } else {
                switch (v.getId()) {
                    case R.id.rl_dynamic:
                        ViewUtils.startActivity(FragmentTab2.this.getActivity(), new Intent(getActivity(), ActivityDynamicList.class));
                        break;
                    case R.id.rl_letter:
                        ViewUtils.startActivity(FragmentTab2.this.getActivity(), new Intent(getActivity(), ActivityLetterList.class));
                        break;
                    case R.id.rl_secretary:
                        ViewUtils.startActivity(FragmentTab2.this.getActivity(), new Intent(getActivity(), ActivityLetterDetail.class).putExtra("target_id", target_id).putExtra("nick", "客服"));
                        break;
                }
            }

        }
    };


    private void requestDynamicCount() {
        mHttp.get("http://api.app.example:6969/user/dynamic/count", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<MsgCount>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<MsgCount>>>() {
                });
                if (DataUtils.listIsNotEmpty(jsonBean)) {
                    List<MsgCount> list = jsonBean.getExtra().getItems();
                    for (MsgCount msg : list) {
                        if (msg.getMsg_type() == 1) {
                            mTVDynamicDate.setText(Util.getPeriodStr(msg.getMsg_last_date()));
                            if (msg.getMsg_unread_count() > 0) {
                                mTVDynamicCount.setText(msg.getMsg_unread_count() > 99 ? "99+" : String.valueOf(msg.getMsg_unread_count()));
                                mTVDynamicCount.setVisibility(View.VISIBLE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVDynamicDate.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                mTVDynamicDate.setLayoutParams(params);
                            } else {
                                mTVDynamicCount.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVDynamicDate.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mTVDynamicDate.setLayoutParams(params);
                            }
                        } else if (msg.getMsg_type() == 2) {
                            mTVLetterDate.setText(Util.getPeriodStr(msg.getMsg_last_date()));
                            if (msg.getMsg_unread_count() > 0) {
                                mTVLetterCount.setText(msg.getMsg_unread_count() > 99 ? "99+" : String.valueOf(msg.getMsg_unread_count()));
                                mTVLetterCount.setVisibility(View.VISIBLE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVLetterDate.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                mTVLetterDate.setLayoutParams(params);
                            } else {
                                mTVLetterCount.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVLetterDate.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mTVLetterDate.setLayoutParams(params);
                            }
                        } else if (msg.getMsg_type() == 3) {
                            target_id = msg.getMsg_target().getUser_id();
                            mTVSecretaryDate.setText(Util.getPeriodStr(msg.getMsg_last_date()));
                            if (msg.getMsg_unread_count() > 0) {
                                mTVSecretaryCount.setText(msg.getMsg_unread_count() > 99 ? "99+" : String.valueOf(msg.getMsg_unread_count()));
                                mTVSecretaryCount.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVSecretaryDate.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                mTVSecretaryDate.setLayoutParams(params);
                            } else {
                                mTVSecretaryCount.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVSecretaryDate.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                mTVSecretaryDate.setLayoutParams(params);
                            }
                        }
                    }
                }

            }
        });
    }

    private void requestNotice() {
        mHttp.get("http://api.app.example:6969/notification", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mFrameLayout.refreshComplete();
                JsonResult<ListBean<Notice>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Notice>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    if (jsonBean.getExtra().getCurrent_page() == 1) {
                        mAdapter.clear();
                    }
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                mFrameLayout.refreshComplete();
                super.onError(statusCode, throwable);
                // a failed load-more asks for the same page next time
                if (page > 1) {
                    page--;
                }
            }
        });
    }


    @Override
    public void onResume() {
        if (Application.isLogin()) {
            requestDynamicCount();
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public String getClassName() {
        return this.getClass().getSimpleName();
    }
}
