/*
 * Resets an account password using a phone number, an SMS code and a new password. Three text
 * watchers call validate with all current field values, which enables the confirm button only when
 * all three pass. Requesting a code sends the request and starts a 60-second countdown that
 * runnable drives by reposting itself on mHandler. mCount is shared by the countdown and the phone
 * watcher, and the watcher only makes the get-code button clickable while mCount is 60. Confirm
 * posts the three values, then closes the screen on code 0 or shows the server message. onDestroy
 * removes any pending countdown tick.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ActivityFindPass extends BaseActivity {

    @Bind(id = R.id.phone)
    private EditText mPhoneText;
    @Bind(id = R.id.SecurityCode)
    private EditText mSecurityCode;
    @Bind(id = R.id.getSecurityCode, onClick = "onGetSecurityCode")
    private Button mGetSecurityCode;
    @Bind(id = R.id.password)
    private EditText mPasswordEditText;
    @Bind(id = R.id.btn_ok, onClick = "click")
    private TextView mBtnOK;
    @Bind(id = R.id.pssword_eye_imgview, onClick = "onEyeImgClick")
    private ImageView mEyeImgView;

    /**
     * Holds the enabled state returned by the ViewUtils setButton calls, and click ignores taps
     * while it is false.
     */
    boolean is_validate;

    private String phoneNumber;
    private Handler mHandler = new Handler();
    /**
     * Seconds left in the resend countdown; 60 means no countdown is running.
     */
    private int mCount = 60;
    /**
     * false means the password field is masked.
     */
    private boolean eyeOpen = false;
    VolleyUtils mHttp = new VolleyUtils();

    private int createVerityCode() {
        return (int) (Math.random() * 9000) + 1000;
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_findpassword;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        // The confirm button starts disabled until validate accepts all three fields.
        is_validate = ViewUtils.setButtonDisable(mBtnOK);
        mPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = mPhoneText.getText().toString();
                // Requiring mCount == 60 keeps the get-code button unclickable during a countdown,
                // even if the number becomes valid mid-count.
                if (Util.isMobileNum(phoneNumber) && mCount == 60) {
                    mGetSecurityCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mGetSecurityCode.setClickable(true);

                } else {
                    mGetSecurityCode.setClickable(false);
                    mGetSecurityCode.setTextColor(getResources().getColor(R.color.fontColor));
                }
                // Each watcher passes its own new text and reads the other two fields, so validate
                // always sees the latest value of all three.
                validate(s.toString(), mPasswordEditText.getText().toString(), mSecurityCode.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(mPhoneText.getText().toString(), s.toString(), mSecurityCode.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(mPhoneText.getText().toString(), mPasswordEditText.getText().toString(), s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


    }

    private void validate(String mobile, String password, String securityCode) {
        // Example: a valid mobile, code 1234 and password abc12 (5 characters) keep the button
        // disabled; typing a sixth character enables it.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(securityCode) ||
                !Util.isMobileNum(mobile) || password.length() < 6) {
            is_validate = ViewUtils.setButtonDisable(mBtnOK);
        } else {
            is_validate = ViewUtils.setButtonEnable(mBtnOK);
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from touching views after the activity is
        // gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void onGetSecurityCode(View v) {
        // getCode is asynchronous, and run is called directly, so mCount drops to 59 and the
        // countdown starts whether or not the send succeeds.
        getCode();
        runnable.run();

    }

    public void click(View view) {
        // Taps while invalid do nothing. The emptiness checks below are tested in the order code,
        // mobile, password, and the first empty one picks the message.
        if (is_validate) {
            String mobile = mPhoneText.getText().toString();
            String code = mSecurityCode.getText().toString();
            String password = mPasswordEditText.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ViewUtils.error("请输入验证码");
            } else if (TextUtils.isEmpty(mobile)) {
                ViewUtils.error("请输入手机号");
            } else if (TextUtils.isEmpty(password)) {
                ViewUtils.error("请输入密码");
            } else {
                showLoading();
                mHttp.post("https://api.app.example:6969/user/resetpassword", HttpUtil.makeJson(HttpUtil.KV.make("mobile", mobile),
                        HttpUtil.KV.make("security_code", code), HttpUtil.KV.make("password", password)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The loading indicator is hidden before parsing, on both success and
                        // error, so it never stays up after a reply.
                        hideLoading();
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            finish();
                            ViewUtils.success("重置密码成功");
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        hideLoading();
                        super.onError(statusCode, throwable);
                    }
                });
            }
        }
    }

    public void onEyeImgClick(View v) {
        // Each tap flips the state. HideReturnsTransformationMethod shows plain text and
        // PasswordTransformationMethod masks it again.
        eyeOpen = !eyeOpen;
        if (eyeOpen) {
            mEyeImgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_show));
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mEyeImgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_hint));
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    private void getCode() {
        // Sends the typed mobile with type 2. onError is not overridden here, so failures take
        // RequestCallback's own handling.
        mHttp.get("http://api.app.example:6969/security", HttpUtil.makeUrlParams(HttpUtil.KV.make("mobile", mPhoneText.getText().toString()), HttpUtil.KV.make("type", 2)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                });
                if (jsonBean.getCode() == 0)
                    ViewUtils.success("短信发送成功");
                else
                    ViewUtils.error(jsonBean.getMsg());
            }
        });
    }

    /**
     * Each run lowers mCount by one. While it is still above 0, run shows the seconds left, keeps
     * the button unclickable and reposts itself after 1000 ms. Example: starting at 60, the first
     * run shows 59, and after about 59 more seconds the count reaches 0 and the resend state is
     * restored.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mCount--;
            if (mCount > 0) {
                mGetSecurityCode.setText(mCount + "秒");
                // Posting this same instance is what lets removeCallbacks(runnable) in onDestroy
                // cancel the next tick.
                mHandler.postDelayed(this, 1000);
                mGetSecurityCode.setTextColor(getResources().getColor(R.color.fontColor));
                mGetSecurityCode.setClickable(false);
            } else {
                mGetSecurityCode.setText("重新发送");
                // Restoring 60 lets the phone watcher's idle check pass again for the next
                // request.
                mCount = 60;
                mGetSecurityCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                mGetSecurityCode.setClickable(true);

            }
        }
    };

}
