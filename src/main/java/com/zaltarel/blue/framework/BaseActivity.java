/*
 * Shared base for the app's screens. onCreate runs a fixed sequence: window setup, swipe-back
 * registration, orientation lock, content inflation, view binding, optional status-bar tint,
 * toolbar and loading dialog, and then it hands over to the subclass through onViewDidLoad.
 * Subclasses supply the layout through onLoadViewResource and the analytics context through
 * getCls, and they change behaviour by overriding the boolean hooks. The class also offers a
 * loading dialog, slide-in navigation helpers, an app-store rating shortcut and a one-time guide
 * overlay.
 */
package com.zaltarel.blue.framework;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarel.blue.R;
import com.zaltarel.blue.view.LoadingFragment;
import com.zaltarel.blue.view.swipbackhelper.SwipeBackHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.stkj.xtools.IBind;
import com.stkj.xtools.ViewBinder;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements IBind<BaseActivity> {
    private ViewBinder<BaseActivity> mViewBinder;
    protected LoadingFragment mLoading;
    protected Toolbar mToolbar;
    protected TextView mToolbarTitle;
    protected SystemBarTintManager mTintManager;
    /**
     * Image shown by addGuideImage; 0 means no guide is set, and the overlay is then skipped.
     */
    private int guideResourceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so the full-screen setup
        // comes ahead of super.onCreate and setContentView.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Swipe-back is wired at onCreate, onPostCreate and onDestroy, each gated by isSwipeBack,
        // which defaults to true; the three calls stay paired only if an override gives the same
        // answer each time.
        if (isSwipeBack())
            SwipeBackHelper.onCreate(this);
        if (!isHorizontalScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set before the binder, the toolbar lookup and any guide lookup, all of which search this
        // layout.
        setContentView(onLoadViewResource());

        mViewBinder = new ViewBinder<>(this);
        mViewBinder.initViews();
        mViewBinder.bindClicks();

        // Off by default; when enabled, the status bar is made translucent on API 19 and later and
        // a black tint is drawn behind it.
        if (is_tintManager()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(getResources().getColor(R.color.black));
            mTintManager.setStatusBarTintResource(R.color.black);//通知栏所需颜色
        }
        initToolbar();
        initLoading();
        // Called last so subclasses find the toolbar, the title view and the loading dialog
        // already prepared.
        onViewDidLoad(savedInstanceState);
    }

    @Override
    public BaseActivity getClassOwner() {
        return this;
    }

    @Override
    public View id(int id) {
        return findViewById(id);
    }

    /**
     * An unchecked cast: a wrong class type surfaces as a ClassCastException where the result is
     * assigned, not inside this method.
     */
    public <T> T id(int id, Class<T> clz) {
        return (T) id(id);
    }


    protected abstract int onLoadViewResource();

    protected abstract void onViewDidLoad(Bundle savedInstanceState);

    public abstract Context getCls();

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    /**
     * Initializes the toolbar
     */
    protected void initToolbar() {
        // Optional: a layout without a view with id toolbar skips all toolbar setup, leaving
        // mToolbarTitle null.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The built-in title is hidden, and onTitleChanged copies each title into
            // mToolbarTitle instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected void initLoading() {
        mLoading = LoadingFragment.newInstance();
    }

    protected void showLoading() {
        if (mLoading == null) {
            mLoading = LoadingFragment.newInstance();
        }
        // The isAdded check keeps the same dialog from being shown twice when calls overlap.
        if (!mLoading.isAdded()) {
            mLoading.show(getSupportFragmentManager(), "");
        }
    }

    protected void showLoading(String text) {
        if (mLoading == null) {
            mLoading = LoadingFragment.newInstance();
        }
        // The text is applied only when the dialog is not already showing, so a call while it is
        // open changes nothing.
        if (!mLoading.isAdded()) {
            mLoading.setText(text);
            mLoading.show(getSupportFragmentManager(), "");
        }
    }

    protected void hideLoading() {
        // Does nothing when no dialog is showing.
        if (mLoading != null && mLoading.isAdded()) {
            mLoading.dismiss();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they were.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
    }

    public boolean is_tintManager() {
        return false;
    }

    /**
     * 是否是横屏显示
     *
     * @return true，横屏显示；false，竖屏显示
     */
    public boolean isHorizontalScreen() {
        return false;
    }

    /**
     * 是否全屏
     *
     * @return true，Activity will be displayed in full screen; false，Activity will not be
     * displayed in full screen
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 是否支持滑动返回
     *
     * @return true,support swipe back; false, not support swipe back
     */
    public boolean isSwipeBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause are both reported against getCls, which keeps the pair
        // matched per screen.
        MobclickAgent.onResume(getCls());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getCls());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isSwipeBack())
            SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSwipeBack()) SwipeBackHelper.onDestroy(this);
    }

    public static void score(Context context) {
        // Opens this package's store page through the market scheme, with NEW_TASK because the
        // context may not be an activity; if no installed app handles it, a short no_market toast
        // is shown instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intents = new Intent(Intent.ACTION_VIEW, uri);
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intents);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.no_market), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void start(Intent intent) {
        startActivity(intent);
        // Both helpers play slide_in_right and slide_out_right right after the start call, which
        // is when a transition override takes effect.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    protected void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * 首次打开页面时添加指导图片
     */
    public void addGuideImage(RelativeLayout.LayoutParams params, final int tag) {
        // Needs a view with id my_content_view whose parent is a FrameLayout, plus a set guide
        // image, or nothing is added. The preference key is the class name of getCls() followed by
        // the tag, so a class named Foo with tag 2 gives Foo2, and each screen and tag pair shows
        // its guide once.
        View content = getWindow().getDecorView().findViewById(R.id.my_content_view);
        if (content != null) {
            //首先查看是否需要设置指导页
            if (!MyPreferences.activityIsGuided(BaseActivity.this, (this.getCls().getClass().getName() + tag))) {
                //获取内容View的父View
                ViewParent viewParent = content.getParent();
                if (viewParent instanceof FrameLayout) {
                    final FrameLayout frameLayout = (FrameLayout) viewParent;
                    if (guideResourceId != 0) {
                        //创建要显示指导页的relativelayout
                        final RelativeLayout layout = new RelativeLayout(this);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        layout.setLayoutParams(layoutParams);
                        // A semi-transparent black backdrop (alpha aa) covering the whole frame
                        // behind the guide image.
                        layout.setBackgroundColor(Color.parseColor("#aa000000"));
                        //动态添加显示的图像
                        ImageView guideImage = new ImageView(this);
                        //设置显示的位置
                        guideImage.setLayoutParams(params);
                        //等比例居中显示
                        guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        guideImage.setImageResource(guideResourceId);
                        guideImage.setPadding(0, 0, 0, 0);
                        //点击后移除指导页，并记录为已显示过
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // One tap anywhere on the overlay removes it and records the same
                                // key checked above, so the guide does not appear again.
                                frameLayout.removeView(layout);
                                MyPreferences.setIsGuided(getApplicationContext(), (BaseActivity.this.getCls().getClass().getName() + tag));
                            }
                        });
                        layout.addView(guideImage);
                        //将relativelayout添加到父View
                        frameLayout.addView(layout);
                    }
                }
            }
        }

    }

    /**
     * 设置引导图
     *
     * @param resId
     */
    protected void setGuideResId(int resId) {
        // Must be called before addGuideImage, or no guide is shown.
        this.guideResourceId = resId;
    }
}
