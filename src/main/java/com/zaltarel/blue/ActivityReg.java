/*
 * Registration step one: the user enters a mobile number and an SMS code, asks the server to send
 * the code, and submits both for verification before moving on. Text watchers on both fields call
 * validate, which enables the next button and sets is_validate only when both are filled and the
 * number passes Util.isMobileNum. Tapping the get-code button sends the request and starts a
 * Handler-driven countdown that shares mCount with the mobile watcher, so the button stays inert
 * while counting. A successful verification opens ActivityReg1 and passes the number as the
 * "mobile" extra.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityReg extends BaseActivity {
    @Bind(id = R.id.et_mobile)
    private EditText mMobileEdit;
    @Bind(id = R.id.et_code)
    private EditText mCodeEdit;
    private String phoneNumber;
    @Bind(id = R.id.reg_get_btn, onClick = "onGetBtnClick")
    private Button mGetButton;
    @Bind(id = R.id.user_agreement_text2, onClick = "click")
    private TextView mTVService;
    @Bind(id = R.id.nextButton,onClick = "nextButtonClick")
    private TextView mNextButton;

    /**
     * Holds the value ViewUtils returns when enabling or disabling the next button;
     * nextButtonClick does nothing while it is false.
     */
    private boolean is_validate;

    private VolleyUtils mHttp = new VolleyUtils();
    private Handler mHandler = new Handler();
    /**
     * Seconds left in the resend countdown; 60 means no countdown is running, which the mobile
     * watcher checks before re-enabling the get-code button.
     */
    private int mCount = 60;

    /**
     * Called from both text watchers with the current text of each field, so the next button
     * follows the latest input whichever field changed.
     */
    private void validate(String mobile, String code) {
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code) && Util.isMobileNum(mobile)) {
            is_validate = ViewUtils.setButtonEnable(mNextButton);
        } else {
            is_validate = ViewUtils.setButtonDisable(mNextButton);
        }
    }

    @Override
    protected int onLoadViewResource() {
        Log.e("blue","int~~~~~~~~~~~~~~~~~~");
        return R.layout.activity_register;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        is_validate = ViewUtils.setButtonDisable(mNextButton);

        mMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                phoneNumber = mMobileEdit.getText().toString();
                // Re-enables the get-code button only for a valid number and only while no
                // countdown is active, so editing the number mid-countdown cannot make it
                // clickable early.
                if (Util.isMobileNum(phoneNumber) && mCount == 60) {
                    mGetButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mGetButton.setClickable(true);
                } else {
                    mGetButton.setClickable(false);
                    mGetButton.setTextColor(getResources().getColor(R.color.fontColor));
                }
                validate(s.toString(), mCodeEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(mMobileEdit.getText().toString(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown tick so it stops reposting itself and touching the button
        // once the activity is gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void onGetBtnClick(View v) {
        if (!Util.isMobileNum(mMobileEdit.getText().toString())) {
            Util.showToast(this, "手机号码格式不正确！");
        } else {
            getMsgCode();
            // Runs the first tick at once instead of posting it: mCount goes from 60 to 59 and the
            // button shows 59 seconds immediately.
            runnable.run();
        }
    }

    /**
     * Each tick decrements mCount and reposts itself after 1000 ms while the count stays above
     * zero; the tick that reaches 0, 59 ticks after the click, resets mCount to 60 and restores
     * the button for a resend.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            mCount--;
            if (mCount > 0) {
                mGetButton.setText(mCount + "秒");
                mHandler.postDelayed(this, 1000);
                mGetButton.setTextColor(getResources().getColor(R.color.fontColor));
                mGetButton.setClickable(false);
            } else {
                mGetButton.setText("重新发送");
                mCount = 60;
                mGetButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                mGetButton.setClickable(true);
            }
        }
    };

    public void click(View view) {
        switch (view.getId()) {
            case R.id.user_agreement_text2:
                start(new Intent(this, ActivityWebView.class).putExtra("title", "用户协议").putExtra("url", "http://www.site.example/eula.html"));
                break;
        }
    }

    public void nextButtonClick(View v){
        // Ignores taps while validate has left the button disabled; the empty checks below repeat
        // that test as a fallback.
        if(is_validate){
            String mobile = mMobileEdit.getText().toString();
            String code = mCodeEdit.getText().toString();
            if(TextUtils.isEmpty(code)){
                ViewUtils.error("请输入验证码");
            }else if(TextUtils.isEmpty(mobile)){
                ViewUtils.error("请输入手机号");
            }else {
                showLoading();
                mHttp.post("https://api.service.example:6969/security", HttpUtil.makeJson(HttpUtil.KV.make("mobile", mobile),
                        HttpUtil.KV.make("security_code", code)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        hideLoading();
                        // A code of 0 means the number and code were accepted; anything else shows
                        // the server's message.
                        BaseResult jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<BaseResult>() {
                                });

                        if (jsonBean.getCode() == 0) {
                            Intent intent=new Intent(ActivityReg.this,ActivityReg1.class);
                            // Reads the number from the field as it stands when the response
                            // arrives; the next screen reads it back under the "mobile" key.
                            intent.putExtra("mobile",mMobileEdit.getText().toString());
                            start(intent);
                        }else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        // Hides the spinner first, then lets the base callback handle the failure
                        // in its default way.
                        hideLoading();
                        super.onError(statusCode, throwable);
                    }
                });
            }
        }
    }

    public void onUserAgreementClick(View v) {
        Toast.makeText(this, "lol~", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setClass(this, ActivityUserAgreeMent.class);
        start(intent);
    }

    /**
     * Requests the SMS with the number and a type of 1 as query parameters; only success is
     * overridden, so failures go to RequestCallback's default handling while the countdown runs on
     * regardless.
     */
    private void getMsgCode(){
        mHttp.get("http://api.service.example:6969/security", HttpUtil.makeUrlParams(HttpUtil.KV.make("mobile", mMobileEdit.getText().toString()),
                HttpUtil.KV.make("type", 1)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                BaseResult jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<BaseResult>() {
                        });

                if (jsonBean.getCode() == 0) {
                    ViewUtils.success("短信发送成功");
                }else {
                    ViewUtils.error(jsonBean.getMsg());
                }
            }
        });
    }
}
