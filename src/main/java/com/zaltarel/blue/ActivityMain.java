/*
 * Hosts the bottom tab bar and its fragments, opening at the "position" extra (default 0). At load
 * it starts an upgrade check, logs device info, and schedules a user check five seconds later
 * through the shared handler. The handler also places guide overlay images for messages 0, 1 and
 * 3. The static POSITION lets other screens request a tab switch that is applied once on the next
 * resume. Back either closes the toy tab's drawer or needs two presses within two seconds to exit.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.BottomTabBar;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.UpgradeManager;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityMain extends BaseActivity {

    @Bind(id = R.id.tab1)
    RadioButton mRBTab1;


    VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Application.isLogin()) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removes the fragment state the support library would save and does not call super, so
        // tab fragments come only from BottomTabBar.build.
        outState.remove("android:fragments");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including the delayed user check, so nothing runs against a
        // destroyed activity; BottomTabBar.release then clears the tab bar's static state.
        handler.removeCallbacksAndMessages(null);
        BottomTabBar.release();
    }

    @Override
    public boolean is_tintManager() {
        return true;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        BottomTabBar.build(this, getSupportFragmentManager(), getIntent().getIntExtra("position",
                0));
        UpgradeManager upgradeManager = new UpgradeManager(this);
        // false is passed as the upgrade manager's argument for this startup check.
        upgradeManager.execute(false);
        LogUtils.e(getDeviceInfo(this));
        // Message 2 runs the user check five seconds after load.
        handler.sendEmptyMessageDelayed(2, 5000);
        LogUtils.i("------------------" + ScreenUtils.getScreenWidth(this) + "----------------------");
    }

    public void setStatusBarTransparent() {
    }

    public void setStatusBarPrimary() {
    }


    /**
     * Set to a tab index by other code to switch tabs on the next onResume; -1 means no pending
     * switch.
     */
    public static int POSITION = -1;

    /**
     * Reads the "UMENG_CHANNEL" manifest meta-data; returns null for a null activity, for missing
     * meta-data, or if the package lookup fails.
     */
    public static String getChannelName(Activity ctx) {
        if (ctx == null) {
            return null;
        }
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx
                        .getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * Builds a JSON string with mac and device_id. device_id falls back from the telephony id, to
     * the MAC, to ANDROID_ID when the earlier one is empty. Any exception makes it return null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver
                        (),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the tab bar on the requested tab; for tab 2 the toy fragment's drawer is
        // closed, and POSITION is reset so the switch happens only once.
        if (POSITION > -1) {
            BottomTabBar.build(this, getSupportFragmentManager(), POSITION);
            if (POSITION == 2) {
                FragmentToy f = (FragmentToy) BottomTabBar.sInstance.mFragments.get(POSITION);
                f.closeDrawer();
            }
            POSITION = -1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Context getCls() {
        return this;
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Guide over the first tab: the image is bottom-aligned and shifted so its marker
                // lines up with the tab's centre.
                case 0: {
                    int[] location = new int[2];
                    mRBTab1.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    setGuideResId(R.drawable.ic_help_circle);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams
                                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    LogUtils.i("==============" + params.height + "===================");

                    //根据引导头像图片设定比例来计算偏移距离
                    int screenWidth = ScreenUtils.getScreenWidth(ActivityMain.this);
                    // The offset scales with screen width from a 1080-pixel design; a 1080-wide
                    // screen gives 195 and a 720-wide screen gives 130.
                    int offset = screenWidth * 195 / 1080;

                    //设置头像显示的位置，以便对齐对应tab按钮
                    params.setMargins(location[0] + mRBTab1.getWidth() / 2 - offset, 0, 0, Util
                            .dip2px(ActivityMain.this, 8));
                    addGuideImage(params, 1);
                }
                break;
                case 1: {
                    BottomTabBar btb = BottomTabBar.sInstance;
                    // Shown only while tab 4 is current; msg.obj must be an Integer top margin or
                    // the cast fails.
                    if (btb != null && btb.mCurrentPosition == 4) {
                        setGuideResId(R.drawable.ic_help_coin);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams
                                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, (Integer) msg.obj, 0, 0);
                        addGuideImage(params, 3);

                    }
                }
                break;
                case 2:
                    // Posts the user check with no body and no callback.
                    mHttp.post("http://api.app.example:6969/user/check", null, null);
                    break;
                case 3: {
                    BottomTabBar bt = BottomTabBar.sInstance;
                    if (bt != null && bt.mCurrentPosition == 4) {
                        setGuideResId(R.drawable.ic_help_coin_shop);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // msg.obj must be an int array whose second element is the y coordinate
                        // used as the top margin.
                        int[] location = (int[]) msg.obj;
                        params.setMargins(Util.dip2px(ActivityMain.this, 4), location[1], 0, 0);
                        addGuideImage(params, 4);
                    }
                }
                break;
            }
        }
    };


    private boolean mIsExit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On tab 2 an open drawer is closed first, consuming the back press; this assumes the
            // tab bar instance exists.
            if (BottomTabBar.sInstance.mCurrentPosition == 2) {
                FragmentToy fragment = (FragmentToy) BottomTabBar.sInstance.mFragments.get(2);
                if (fragment != null && fragment.isOpen()) {
                    fragment.closeDrawer();
                    return true;
                }
            }
            exit();
            // Back is always consumed here, so the system never finishes the activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // A second press within the window finishes; otherwise the flag is set and a toast is
        // shown.
        if (mIsExit) {
            finish();
        } else {
            mIsExit = true;
            ViewUtils.info("再按一次退出程序");
            // Uses a new Handler, not the field, so the two-second reset is not cancelled by
            // onDestroy's removeCallbacksAndMessages.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mIsExit = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }
}
