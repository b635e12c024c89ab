package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.GoodsList;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.adapter.CoinShopAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.listener.RecyclerPauseOnScrollListener;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

/**
 * 狼币商城: the goods coins can buy, two to a row; a row opens its detail.
 */
public class ActivityCoinShop extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    CoinShopAdapter mAdapter;
    VolleyUtils mHttp = new VolleyUtils();
    private int page = 1;
    private int total_page;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_coin_shop;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mAdapter = new CoinShopAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GoodsList bean = mAdapter.getItem(position);
                if (bean != null) {
                    start(new Intent(ActivityCoinShop.this, ActivityProductDetail.class).putExtra("id", bean.getToy_exchange_id()));
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(this, 2);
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
        mHttp.get("http://api.shop.example:6969/exchange/list", HttpUtil.makeUrlParams(HttpUtil.KV.make("page", page)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<GoodsList>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<GoodsList>>>() {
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
