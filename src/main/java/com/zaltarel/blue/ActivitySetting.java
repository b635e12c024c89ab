/*
 * Settings screen that sends each tappable row through one click handler to its target: push
 * settings (or login when signed out), the image disk cache, feedback, about, and logout. The
 * annotated fields are bound to views in the layout from onLoadViewResource. The clickable ones
 * are wired by name to click. onViewDidLoad then shows the logout row only for a signed-in user
 * and prints the current Fresco disk cache size. The push screen is opened for a result, and
 * onActivityResult posts the returned flags to the server and stores them locally only when the
 * server answers with code 0.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.PushSetting;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.switchbutton.SwitchButton;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

/**
 * 设置
 */
public class ActivitySetting extends BaseActivity {

    /**
     * One request helper shared by the logout call and the push-settings upload.
     */
    VolleyUtils mHttp = new VolleyUtils();
    /**
     * Ties the result handled in onActivityResult to the push settings screen opened from the push
     * row.
     */
    public static final int REQUEST_CODE_SETTING_PUSH = 333;

    /**
     * The onClick string matches the public click(View) method below, which tells the rows apart
     * by view id.
     */
    @Bind(id = R.id.tv_about, onClick = "click")
    private TextView mTVAbout;
    @Bind(id = R.id.tv_feedback, onClick = "click")
    private TextView mTVFeedback;
    @Bind(id = R.id.tv_push, onClick = "click")
    private TextView mTVPush;
    /**
     * Made visible by onViewDidLoad only when a user is signed in.
     */
    @Bind(id = R.id.tv_exit, onClick = "click")
    private TextView mTVExit;
    @Bind(id =R.id.tv_cache_size)
    private TextView mTVCacheSize;
    @Bind(id = R.id.lock_switch)
    private SwitchButton mLockSwitch;
    @Bind(id = R.id.rl_clear_cache, onClick = "click")
    private RelativeLayout mRLClearCache;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // Tapping the lock switch opens the lock settings screen. onResume sets the switch's
        // checked state from Util.isLock().
        mLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new Intent(ActivitySetting.this, ActivityLockSetting.class));
            }
        });
        if (Application.isLogin())
            mTVExit.setVisibility(View.VISIBLE);
        // The size is read once at load. Clearing the cache later sets the label directly instead
        // of reading the size again.
        mTVCacheSize.setText(DataUtils.formatCache(Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize()));
    }

    public void click(View view) {
        switch (view.getId()) {
            // Signed-out users go to the login screen. Only signed-in users get the push screen,
            // opened for a result under REQUEST_CODE_SETTING_PUSH.
            case R.id.tv_push:
                if (Application.isLogin())
                    startForResult(new Intent(this, ActivityPushSetting.class), REQUEST_CODE_SETTING_PUSH);
                else
                    start(new Intent(this, ActivityLogin.class));
                break;
            case R.id.rl_clear_cache:
                // The cache is cleared only after the user confirms. The negative button just
                // closes the dialog.
                new MaterialDialog.Builder(this)
                        .content("确定清除缓存吗？").negativeText("取消").positiveText("确定")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Fresco.getImagePipelineFactory().getMainDiskStorageCache().clearAll();
                                ViewUtils.success("清除成功");
                                // The label is set to 0KB directly rather than measuring the cache
                                // again.
                                mTVCacheSize.setText("0KB");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        })
                        .build().show();
                break;
            case R.id.tv_feedback:
                // Feedback reuses the post screen, with circle_id 10 passed as an extra.
                start(new Intent(this, ActivityPost.class).putExtra("circle_id", 10));
                break;
            case R.id.tv_about:
                start(new Intent(this, ActivityAbout.class));
                break;
            case R.id.tv_exit:
                // Logout asks for confirmation first. The negative button does nothing.
                ViewUtils.makeConfirm(this, "确定要退出登录吗？", null, new ViewUtils.ButtonCallback() {
                    @Override
                    public void onPositive(Dialog d) {
                        mHttp.get("http://api.service.example:6969/user/logout", null, new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Local session state is cleared only inside onSuccess, and the
                                // screen closes only after that.
                                // register_type is read before clearUser wipes it, so a QQ
                                // session is logged out too.
                                int registerType = (int) Preference.getParam("register_type", 0);
                                Application.clearToken();
                                Preference.clearUser();
                                // 2: QQ login
                                if (registerType == 2)
                                    Application.getInstance().mTencent.logout(ActivitySetting.this);
                                Preference.remove("register_type");
                                // Sets a static flag on FragmentTab3 so that tab knows to refresh.
                                FragmentTab3.mIsRefresh = true;
                                ActivitySetting.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onNegative(Dialog d) {

                    }
                }).show();
                break;
        }
    }


    @Override
    protected void onResume() {
        // Read again on every resume, so a change made in the lock settings screen shows when the
        // user comes back.
        mLockSwitch.setChecked(Util.isLock());
        super.onResume();
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the push screen is handled. A cancelled push screen leaves both
        // server and local settings untouched.
        if (requestCode == REQUEST_CODE_SETTING_PUSH && resultCode == Activity.RESULT_OK) {
            // The push screen returns a Serializable PushSetting under the push extra. If it is
            // missing, nothing is sent.
            PushSetting push = (PushSetting) data.getSerializableExtra("push");
            if (push != null) {
                LogUtils.i("push ==============================");
                // Only 1 counts as on, and any other value counts as off. For example, a
                // comment_message of 2 is posted back as 0. The flags are final so the callback
                // below can read them.
                final boolean is_push_sys = push.getSystem_message() == 1;
                final boolean is_push_comment = push.getComment_message() == 1;
                final boolean is_push_like = push.getLike_message() == 1;
                final boolean is_push_fans = push.getFollow_message() == 1;
                final boolean is_push_letter = push.getLetter_message() == 1;

                // The five flags go out as one JSON body using the server's field names. For
                // example, when only system messages are on, system_message is 1 and the other
                // four are 0.
                mHttp.post("http://api.service.example:6969/user/push/setting", HttpUtil.makeJson(HttpUtil.KV.make("system_message", is_push_sys ? 1 : 0),
                        HttpUtil.KV.make("comment_message", is_push_comment ? 1 : 0),
                        HttpUtil.KV.make("like_message", is_push_like ? 1 : 0),
                        HttpUtil.KV.make("follow_message", is_push_fans ? 1 : 0),
                        HttpUtil.KV.make("letter_message", is_push_letter ? 1 : 0)), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // fastjson maps the reply onto BaseResult so its code can be checked.
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>(){});
                        // Local preferences change only when the server reports code 0. A rejected
                        // update leaves the stored switches as they were.
                        if (jsonBean.getCode() == 0) {
                            Preference.setParam("push_setting_system", is_push_sys);
                            Preference.setParam("push_setting_comment", is_push_comment);
                            Preference.setParam("push_setting_like", is_push_like);
                            Preference.setParam("push_setting_fans", is_push_fans);
                            Preference.setParam("push_setting_letter", is_push_letter);
                        }
                    }
                });
            }
        }
    }
}
