/*
 * Shows the logistics tracking for one order: the order_id extra selects the record, and a header
 * above the list holds the carrier logo, name and tracking number. onViewDidLoad builds the list
 * and header, then calls request once. The response fills the header and appends the tracking
 * steps to the adapter.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LogisticsInfo;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.LogisticsAdapter;
import com.zaltarel.blue.view.RecyclerViewHeader;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityLogisticsDetail extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    @Bind(id = R.id.iv_pic)
    SimpleDraweeView mIVPic;

    TextView mTVLogisticsCompany;
    TextView mTVLogisticsNumber;

    LogisticsAdapter mAdapter;
    /**
     * Taken from the "order_id" extra; a missing extra gives 0, and the request is still sent with
     * that value.
     */
    private long order_id;

    private VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_logistics_detail;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        order_id = getIntent().getLongExtra("order_id", 0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LogisticsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The header is inflated from its own layout, so the logo, company and number views live
        // there, not in the activity layout.
        RecyclerViewHeader header = RecyclerViewHeader.fromXml(this, R.layout
                .layout_logistics_header);
        // Rebinds mIVPic to the header's iv_pic, replacing any view the Bind annotation found,
        // because the header copy is the one displayed.
        mIVPic = (SimpleDraweeView) header.findViewById(R.id.iv_pic);
        mTVLogisticsCompany = (TextView)header.findViewById(R.id.tv_logistics_company);
        mTVLogisticsNumber = (TextView)header.findViewById(R.id.tv_logistics_number);

        // Attached only after its child views are looked up; the adapter is already set on the
        // RecyclerView.
        header.attachTo(mRecyclerView);

        request();
    }

    private void request() {
        mHttp.get("http://api.app.example:6969/logistics/detail",
                HttpUtil.makeUrlParams(HttpUtil.KV.make("order_id", order_id)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<SingleBean<LogisticsInfo>> jsonBean = JSON.parseObject
                        (result.toString(),
                                new TypeReference<JsonResult<SingleBean<LogisticsInfo>>>() {
                                });
                if (jsonBean.getCode() == 0) {
                    LogisticsInfo info = jsonBean.getExtra().getItem();
                    // Assumes a logo is present; the thumbnail URL is parsed into a Uri for
                    // Fresco.
                    mIVPic.setImageURI(Uri.parse(info.getLogo().getThumbnail_url()));
                    mTVLogisticsCompany.setText(info.getLogistics_name());
                    mTVLogisticsNumber.setText(info.getLogistics_number());
                    // Steps are added only when the list is non-null and non-empty, leaving the
                    // adapter empty otherwise.
                    if (info.getLogistics_detail() != null && info.getLogistics_detail()
                            .size() > 0) {
                        mAdapter.addAll(info.getLogistics_detail());
                    }
                } else {
                    ViewUtils.error(jsonBean.getMsg());
                }
            }
        });

    }

    @Override
    public Context getCls() {
        return this;
    }
}
