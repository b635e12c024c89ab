/*
 * Process-wide setup and shared state. onCreate registers the instance, then sets up image loading
 * with both Universal Image Loader and Fresco, the cache manager, the ad SDK, push notifications
 * and the Tencent, Weibo and WeChat login and share SDKs. It then builds the User-Agent string and
 * posts the push registration id to the server. Static accessors return the singleton, lazily open
 * the database and its session, and read the login token from the API host's cookie. Each helper
 * that goes through getInstance or self depends on onCreate having run first.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zaltarel.blue.R;
import com.zaltarel.blue.cache.CacheManager;
import com.zaltarel.blue.db.DaoMaster;
import com.zaltarel.blue.db.DaoSession;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.feelwx.ubk.sdk.api.UBKAd;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.stkj.xtools.XTCookieStore;
import com.stkj.xtools.XTool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class Application extends android.app.Application {
    private static final String SETTING = "setting";
    private static final Object lock = new Object();
    /** The folder of Fresco's disk cache, under the cache directory. */
    static final String IMAGE_CACHE = "images";
    /**
     * Null until onCreate runs, so the static helpers that use it only work afterwards.
     */
    private static Application INSTANCE;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private ImageLoader imageLoader;
    private String mUserAgent;

    public IWXAPI mWXAPI;
    public IWeiboShareAPI mWeiboShareAPI;
    public SsoHandler mSsoHandler;
    public AuthInfo mAuthInfo;
    public Tencent mTencent;

    public SharedPreferences mSharedPreferences;

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Creates the master on first use from a writable database named blue-db; later calls return
     * the same instance.
     */
    public static DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(getInstance(), "blue-db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            // One session is created and then handed to every later caller.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }


    /**
     * Returns the value of the first cookie stored for the API host, or null when there is none;
     * isLogin treats null or empty as logged out.
     */
    public static String getToken() {
        XTCookieStore cookieStore = new XTCookieStore(Application.self().getApplicationContext());
        List<HttpCookie> cookies = cookieStore.get(URI.create("http://api.app.example:6969"));
        if (cookies == null || cookies.size() == 0) {
            return null;
        }
        return cookies.get(0).getValue();

    }

    public static void clearToken() {
        // The cast assumes the process-wide default cookie handler is a CookieManager; every
        // cookie for every host is removed, not only the token.
        CookieStore cookieStore = ((CookieManager) CookieManager.getDefault()).getCookieStore();
        cookieStore.removeAll();
    }


    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static Application self() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup so that code reached from the initializers below can
        // already use getInstance or self.
        INSTANCE = this;
        XTool.init(getApplicationContext());
        mSharedPreferences = getSharedPreferences(SETTING, MODE_PRIVATE);
        initUniversalImageLoader();
        StorageUtils.getCacheDirectory(this);
        // Fresco keeps its disk cache in a folder named images under the same cache directory,
        // capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder()
                                .setMaxCacheSize(50 * 1024 * 1024)//最大缓存
                                .setBaseDirectoryPath(StorageUtils.getCacheDirectory(this))
                                .setBaseDirectoryName(IMAGE_CACHE)
                                .build())
                .build();
        Fresco.initialize(this, config);
        CacheManager.init(this);

        UBKAd.initialize(this);

        // 极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // The custom notification layout is installed only above KITKAT_WATCH (API 20), that is on
        // API 21 and later; older devices keep the push SDK's default builder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
            builder.statusBarDrawable = R.drawable.ic_tran_logo;
            // 指定Notification Layout时，最好也不要忘记设置statusBarDrawable。
            // 当然，如果不想使用默认的，可以自己去设置。
            builder.layoutIconDrawable = R.drawable.ic_logo;
            builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为提示音、震动和呼吸灯同时生效。
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }


        // 第三方登陆分享
        initTencentSDK();
        initWeiboSDK();
        initWechatSDK();
        // The format is Blue/<version name>(Android;<model>;<SDK level>;<release>;<channel>); a
        // version name lookup that fails leaves that field empty.
        mUserAgent = "Blue/" + AppUtils.getAppVersionName(this) + "(Android;" + android.os.Build.MODEL + ";"
                + android.os.Build.VERSION.SDK + ";"
                + android.os.Build.VERSION.RELEASE.toString() + ";" + AppUtils.getChannel(this) + ")";
        LogUtils.i(mUserAgent);

        LogUtils.i("registerrationid:----------------" + JPushInterface.getRegistrationID(this));
        // Sends the push registration id as a JSON body to the device endpoint on the same API
        // host on every process start.
        new VolleyUtils().post("http://api.app.example:6969/device", HttpUtil.makeJson(HttpUtil.KV.make("registration_id", JPushInterface.getRegistrationID(this))), null);
    }


    /**
     * Only the class of the given instance is used; a fresh activity of that class is started from
     * the application context.
     */
    protected void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity.getClass());
        startActivity(intent);
    }

    public static Application getInstance() {
        return INSTANCE;
    }

    private void initUniversalImageLoader() {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
        // The memory cache gets 12% of the VM heap limit: a 256 MB limit gives about 30.7 MB, with
        // the int cast dropping any fraction.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) (maxMemory * 0.12f);

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.memoryCacheSizePercentage(13);
        // Keeps only one decoded size per image URI in memory.
        builder.denyCacheImageMultipleSizesInMemory();
        // Images are downscaled to at most 320 by 480 before they are written to the 50 MB disk
        // cache.
        builder.diskCacheExtraOptions(320, 480, null);
        builder.memoryCache(new LRULimitedMemoryCache(cacheSize));

        builder.defaultDisplayImageOptions(displayImageOptions);

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onTerminate() {
        UBKAd.destory();
        super.onTerminate();
    }

    private void initTencentSDK() {
        mTencent = Tencent.createInstance("TENCENT_APP_ID", this);
    }

    private void initWeiboSDK() {
        // Registers the Weibo app key, its default OAuth redirect page and the list of permission
        // scopes requested at login.
        mAuthInfo = new AuthInfo(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    private void initWechatSDK() {
        mWXAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        mWXAPI.registerApp("WECHAT_APP_ID");
    }
}
