package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.DynamicList;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.adapter.DynamicListAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

/**
 * The user's dynamics (what others did to their posts, comments and profile), a page at a time.
 */
public class ActivityDynamicList extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    DynamicListAdapter mAdapter;
    VolleyUtils mHttp = new VolleyUtils();
    private int page = 1;
    private int total_page;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {

        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) { // 动态
            setTitle("动态");
        } else { //通知
            setTitle("通知");
        }
        mAdapter = new DynamicListAdapter(this);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(Application.getInstance().getImageLoader(), true, true, manager) {
            @Override
            public void onLoadMore() {
                if (page < total_page) {
                    page++;
                    request();
                }
            }
        });
        request();
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/user/dynamic", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<DynamicList>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<DynamicList>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }
}
