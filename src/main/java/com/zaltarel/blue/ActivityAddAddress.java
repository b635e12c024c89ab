package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.UserAddress;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

/**
 * The delivery address: name, mobile, area (picked in WheelActivity) and street. The saved address
 * goes back in the "address" extra.
 */
public class ActivityAddAddress extends BaseActivity {

    @Bind(id = R.id.et_name)
    EditText mETName;
    @Bind(id = R.id.et_phone)
    EditText mETPhone;
    @Bind(id = R.id.tv_area, onClick = "click")
    TextView mTVArea;
    @Bind(id = R.id.et_address)
    EditText mETAddress;
    @Bind(id = R.id.tv_save, onClick = "click")
    TextView mTVSave;

    private VolleyUtils mHttp = new VolleyUtils();
    private UserAddress mAddress;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mAddress = (UserAddress) getIntent().getSerializableExtra("address");
        if (mAddress == null) {
            mAddress = new UserAddress();
        }
        mETName.setText(mAddress.getName());
        mETPhone.setText(mAddress.getPhone());
        mETAddress.setText(mAddress.getAddress());
        showArea();
    }

    private void showArea() {
        if (mAddress.getProvince() > 0) {
            mTVArea.setText(mAddress.getProvinceName() + " " + mAddress.getCityName() + " " + mAddress.getCountyName());
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_area:
                startForResult(new Intent(this, WheelActivity.class).putExtra("address", mAddress), WheelActivity.REQUEST_CODE);
                break;
            case R.id.tv_save:
                String name = mETName.getText().toString().trim();
                String phone = mETPhone.getText().toString().trim();
                String address = mETAddress.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || mAddress.getProvince() <= 0) {
                    ViewUtils.error("请填写完整的收货信息");
                    return;
                }
                if (!Util.isMobileNum(phone)) {
                    ViewUtils.error("请输入正确的手机号码");
                    return;
                }
                mHttp.post("http://api.shop.example:6969/user/address", HttpUtil.makeJson(
                        HttpUtil.KV.make("name", name),
                        HttpUtil.KV.make("phone", phone),
                        HttpUtil.KV.make("address", address),
                        HttpUtil.KV.make("province", mAddress.getProvince()),
                        HttpUtil.KV.make("provinceName", mAddress.getProvinceName()),
                        HttpUtil.KV.make("city", mAddress.getCity()),
                        HttpUtil.KV.make("cityName", mAddress.getCityName()),
                        HttpUtil.KV.make("county", mAddress.getCounty()),
                        HttpUtil.KV.make("countyName", mAddress.getCountyName())
                ), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JsonResult<SingleBean<UserAddress>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<UserAddress>>>() {
                                });
                        if (jsonBean.getCode() == 0) {
                            setResult(RESULT_OK, new Intent().putExtra("address", jsonBean.getExtra().getItem()));
                            finish();
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == WheelActivity.REQUEST_CODE) {
            mAddress = (UserAddress) data.getSerializableExtra("address");
            showArea();
        }
    }

    @Override
    public Context getCls() {
        return this;
    }
}
