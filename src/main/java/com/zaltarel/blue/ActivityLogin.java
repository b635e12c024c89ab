/*
 * Runs the login screen: password login against the user API, and third-party login via WeChat, QQ
 * or Weibo. The login button stays disabled until both text watchers pass validate, and
 * onLoginClick does nothing while it is disabled. A successful login then registers the JPush
 * registration id, stores push preferences, saves the user and finishes the activity. WeChat login
 * results come back as a local "wx_login" broadcast to WXLoginReceiver, which is registered in
 * onViewDidLoad and unregistered in onDestroy. QQ and Weibo results arrive through
 * onActivityResult, which hands them to the SDK handlers kept on Application.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.PushSetting;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.MyPreferences;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ThirdLogin;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;
import com.stkj.xtools.JacksonWrapper;
import com.stkj.xtools.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {

    /**
     * Mirrors the login button's enabled state as returned by ViewUtils; onLoginClick reads it
     * instead of querying the view.
     */
    private boolean is_btn_enable;

    /**
     * Each onClick string matches the name of a public View-taking method below, so renaming
     * either side breaks the binding.
     */
    @Bind(id = R.id.forgetpassword, onClick = "findPassword")
    private TextView mTVForgetPassword;

    @Bind(id = R.id.phone)
    private EditText mPhone;
    @Bind(id = R.id.password)
    private EditText mPasswordEditText;
    @Bind(id = R.id.pssword_eye_imgview, onClick = "onEyeImgClick")
    private ImageView mEyeImgView;

    /**
     * False means the password is masked; onEyeImgClick flips it before choosing the icon and
     * transformation.
     */
    private boolean eyeOpen = false;

    @Bind(id = R.id.btnLogin, onClick = "onLoginClick")
    private TextView mLogin;

    @Bind(id = R.id.qq_btn, onClick = "click")
    ImageButton mBtnQQ;

    @Bind(id = R.id.wechat_btn, onClick = "click")
    ImageButton mBtnWechat;

    @Bind(id = R.id.weibo_btn, onClick = "click")
    ImageButton mBtnWeibo;

    /**
     * Starts the QQ, WeChat and Weibo logins and also finishes a WeChat login from the broadcast
     * receiver.
     */
    ThirdLogin mThirdLogin;
    WXLoginReceiver mReceiver;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_login;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        // 忘记密码下划线
        mTVForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Created before the receiver is registered, because WXLoginReceiver calls mThirdLogin as
        // soon as a broadcast arrives.
        mThirdLogin = new ThirdLogin(this);
        mReceiver = new WXLoginReceiver();
        IntentFilter filter = new IntentFilter("wx_login");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        // 提示第一次的对话框
        if (!MyPreferences.activityIsGuided(getApplicationContext(), getCls().getClass().getName())) {
            MyPreferences.setIsGuided(getApplicationContext(), getCls().getClass().getName());
            // The 500 ms delay gives the window time to attach before mHandler shows the dialog;
            // the flag is set first, so the dialog is not shown again even if it never displays.
            mHandler.sendEmptyMessageDelayed(0, 500);

        }
        // The button starts disabled because both fields begin empty.
        is_btn_enable = ViewUtils.setButtonDisable(mLogin);
        mPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher passes its own new text plus the other field's current text, so
                // editing either field re-checks the pair.
                validate(s.toString(), mPasswordEditText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(mPhone.getText().toString(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void validate(String mobile, String password) {

        // Enables login only for a non-empty string accepted by Util.isMobileNum plus a password
        // of six or more characters. For example "abc123" passes the length test and "abc12" fails
        // it.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password) && Util.isMobileNum(mobile) && password.length() >= 6) {
            is_btn_enable = ViewUtils.setButtonEnable(mLogin);
        } else is_btn_enable = ViewUtils.setButtonDisable(mLogin);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onViewDidLoad so the local broadcast manager drops its
        // reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public Context getCls() {
        return this;
    }

    public void onLoginClick(View v) {
        // Guards against taps while the inputs are invalid, since the view's click handler still
        // fires.
        if (!is_btn_enable) return;


        final String phone = mPhone.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        showLoading();
        JSONObject jo = HttpUtil.makeJson(HttpUtil.KV.make("mobile", phone),
                HttpUtil.KV.make("password", password));
        final VolleyUtils http = new VolleyUtils();
        http.post("https://api.app.example:6969/user/login", jo, new RequestCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                hideLoading();
                BaseResult jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<BaseResult>() {
                        });
                // Code 0 means success; any other code shows the server's msg and leaves the
                // screen open.
                if (jsonBean.getCode() == 0) {
                    String registration_id = JPushInterface.getRegistrationID(Application.getInstance());
                    JSONObject jo = HttpUtil.makeJson(HttpUtil.KV.make("registration_id", registration_id));
                    // Fire-and-forget registration of this device's push id, with no callback.
                    http.post("http://api.app.example:6969/device", jo, null);
                    // Push settings are fetched asynchronously and written only to Preference, so
                    // the callback can still finish after finish() has closed this activity.
                    http.get("http://api.app.example:6969/user/push/setting", null, new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            JsonResult<SingleBean<PushSetting>> jsonBean = JSON.parseObject
                                    (result
                                                    .toString(),
                                            new
                                                    TypeReference<JsonResult<SingleBean<PushSetting>>>() {
                                            });
                            if (jsonBean.getCode() == 0) {
                                // 保存
                                PushSetting setting = jsonBean.getExtra().getItem();
                                if (setting != null) {
                                    // Each flag is stored as true only when the server value is
                                    // exactly 1; a null item leaves earlier preferences unchanged.
                                    Preference.setParam("push_setting_system", setting
                                            .getSystem_message() == 1);
                                    Preference.setParam("push_setting_comment",
                                            setting
                                                    .getComment_message() == 1);
                                    Preference.setParam("push_setting_like", setting
                                            .getLike_message() == 1);
                                    Preference.setParam("push_setting_fans", setting
                                            .getFollow_message() == 1);
                                    Preference.setParam("push_setting_letter",
                                            setting
                                                    .getLetter_message() == 1);
                                }
                            }
                        }
                    });
                    // The user is saved before finish so the screen returned to can read it from
                    // Preference.
                    saveExtra(result);
                    //tab3 需要刷新
                    FragmentTab3.mIsRefresh = true;
                    finish();
                } else {
                    ViewUtils.error(jsonBean.getMsg());
                }
            }

            @Override
            public void onError(int statusCode, Throwable throwable) {
                hideLoading();
                // Loading is hidden first; default error handling is then left to RequestCallback.
                super.onError(statusCode, throwable);
            }
        });
    }

    private void saveExtra(JSONObject response) {
        try {
            // Expects the user object at extra.item; if either key is missing, a JSONException is
            // thrown and caught here, leaving the stored user untouched.
            JSONObject jsonUser = response.getJSONObject("extra").getJSONObject("item");
            User user = JacksonWrapper.json2Bean(jsonUser, User.class);
            Preference.setUser(user);
            Log.from(this, "user saved");
        } catch (JSONException e) {
            Log.from(this, "save user error " + response);
            e.printStackTrace();
        }
    }

    // 忘记密码
    public void findPassword(View view) {
        Intent intent = new Intent(this, ActivityFindPass.class);
        start(intent);
    }

    // 显示或隐藏密码
    public void onEyeImgClick(View v) {

        // With the flag now true the password shows as plain text; with it false the masking is
        // restored.
        eyeOpen = !eyeOpen;

        if (eyeOpen) {
            mEyeImgView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_password_show));
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            mEyeImgView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_password_hint));
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }

    }

    // 自定义对话框
    Dialog mDialog;
    /**
     * Ignores msg.what, so any message sent here shows the safety tip dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            View view = View.inflate(ActivityLogin.this, R.layout.dialog_tip_safe, null);
            TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mDialog is assigned below before show(), so it is set by the time OK can be
                    // tapped.
                    mDialog.dismiss();
                }
            });
            // Each message builds a new dialog and overwrites mDialog.
            mDialog = ViewUtils.makeDialog(ActivityLogin.this, view);
            mDialog.show();
        }
    };

    public void click(View view) {
        // Each third-party login starts only if its client app is detected; otherwise a toast says
        // the client is not installed.
        switch (view.getId()) {
            case R.id.wechat_btn:
                if (Application.getInstance().mWXAPI.isWXAppInstalled()) {
                    mThirdLogin.loginWechat();
                } else ViewUtils.info("您没有安装微信客户端");
                break;
            case R.id.qq_btn:
                if (Application.getInstance().mTencent.isSupportSSOLogin(this)) {
                    mThirdLogin.loginQQ();
                } else ViewUtils.info("您没有安装QQ客户端");
                break;
            case R.id.weibo_btn:
                if (Application.getInstance().mWeiboShareAPI.isWeiboAppInstalled()) {
                    mThirdLogin.loginWeibo();
                } else ViewUtils.info("您没有安装微博客户端");
                break;
        }
    }

    class WXLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("wx_login")) {
                String openId = intent.getStringExtra("openId");
                String nickname = intent.getStringExtra("nick");
                String head = intent.getStringExtra("head");
                String unionid = intent.getStringExtra("unionid");
                // Gender defaults to 1 when the extra is missing; the unionid, not openId, is
                // passed to the login call.
                int gender = intent.getIntExtra("gender", 1);
                mThirdLogin.login(nickname, head, gender, unionid, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo SSO handler exists only after a Weibo login has started, so it is
        // null-checked; Tencent's handler gets every result.
        if (Application.getInstance().mSsoHandler != null) {
            Application.getInstance().mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // SSO 授权登录的回调需要交给 Tencent 处理
        Application.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);

    }

    // 注册
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the text-setting menu and retitles its single action to register.
        getMenuInflater().inflate(R.menu.menu_text_setting, menu);
        menu.findItem(R.id.action_settings).setTitle("注册");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Opens registration, then still lets the base class handle the item.
            start(new Intent(this, ActivityReg.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
