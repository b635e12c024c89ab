package com.zaltarel.blue.framework;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltarel.bean.DynamicTarget;
import com.zaltarel.bean.Reply;
import com.zaltarel.blue.ActivityFloorDetail;
import com.zaltarel.blue.ActivityOtherInfo;
import com.zaltarel.blue.ActivityPost;
import com.zaltarel.blue.ActivityPostDetail;
import com.zaltarel.blue.ActivityTopicList;
import com.zaltarel.blue.ActivityToysDetail;
import com.zaltarel.blue.ActivityWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

public class Util {

    /** Link types (redirect / type of notices, banners, cards and links): what the id names. */
    private static final int JUMP_POST = 1, JUMP_CIRCLE = 2, JUMP_WEB = 3, JUMP_TOPIC = 11, JUMP_TOY = 12;

    private static final int[] SIGN_EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * How long ago a server date ("yyyy-MM-dd HH:mm:ss") was: 刚刚 under a minute, then N分钟前,
     * N小时前, N天前 up to a week, else the day itself. Text that is no date comes back as it is.
     */
    public static String getPeriodStr(String date) {
        Date d = DataUtils.str2Date(date);
        if (d == null) return date == null ? "" : date;
        long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 7 * 24 * 60) return minutes / (24 * 60) + "天前";
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    /** A nickname that is a mobile number is shown with its middle four digits hidden. */
    public static String convertNick(String nick) {
        if (nick == null) return "";
        return isMobileNum(nick) ? nick.substring(0, 3) + "****" + nick.substring(7) : nick;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Two decimals: 12.5 -> "12.50". */
    public static String formatPrice(float price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String msg) {
        showToast(Application.getInstance(), msg);
    }

    /** Whether the app lock is on (set in ActivityLockSetting). */
    public static boolean isLock() {
        return Application.self().mSharedPreferences.getBoolean("islock", false);
    }

    /** Opens what a link names: a post, circle, topic or toy by id, or a web page by url. Other types do nothing. */
    public static void jump(Context context, int type, long id, String url) {
        Intent intent;
        switch (type) {
            case JUMP_POST:
                intent = new Intent(context, ActivityPostDetail.class).putExtra("id", id);
                break;
            case JUMP_CIRCLE:
                intent = new Intent(context, ActivityPost.class).putExtra("circle_id", (int) id);
                break;
            case JUMP_WEB:
                if (TextUtils.isEmpty(url)) return;
                intent = new Intent(context, ActivityWebView.class).putExtra("url", url);
                break;
            case JUMP_TOPIC:
                intent = new Intent(context, ActivityTopicList.class).putExtra("post_tag_id", (int) id);
                break;
            case JUMP_TOY:
                intent = new Intent(context, ActivityToysDetail.class).putExtra("toy_id", (int) id);
                break;
            default:
                return;
        }
        start(context, intent);
    }

    /**
     * Opens what a dynamic is about: the post for a comment or a like of a post, the floor (with
     * reply as the one to answer, if given) for a reply or a like of a comment, the user for a follow.
     */
    public static void dynamicJump(Context context, int dynamicType, DynamicTarget target, Reply reply) {
        Intent intent;
        if (dynamicType == Constant.DynamicType.Comment.getValue() || dynamicType == Constant.DynamicType.LikePost.getValue()) {
            intent = new Intent(context, ActivityPostDetail.class).putExtra("id", target.getPost_id());
        } else if (dynamicType == Constant.DynamicType.Reply.getValue() || dynamicType == Constant.DynamicType.LikeComment.getValue()) {
            intent = new Intent(context, ActivityFloorDetail.class).putExtra("post_comment_id", target.getPost_comment_id())
                    .putExtra("post_id", target.getPost_id()).putExtra("is_push", true).putExtra("reply", reply);
        } else if (dynamicType == Constant.DynamicType.Follow.getValue()) {
            intent = new Intent(context, ActivityOtherInfo.class).putExtra("user_id", target.getUser_id());
        } else {
            return;
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            ViewUtils.startActivity((Activity) context, intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Star sign of a birthday; month is 1-based. */
    public static String getConstellation(int month, int day) {
        return day < SIGN_EDGE_DAYS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }

    public static String getLocalJson(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.e("asset " + assetName + ": " + e);
            return null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
