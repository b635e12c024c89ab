/*
 * Reads facts about the installed app from the package manager for the fixed package name
 * com.zaltarel.blue: the version name, the version code and a channel meta-data value.
 * isFirstStart compares the current version code with the one saved in PreferenceApp under
 * version_code. It returns true both on a fresh install and after an upgrade, and stays true until
 * that preference is updated.
 */
package com.zaltarel.blue.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * App Utils
 * <p>是否第一次运行
 */
public class AppUtils {

    /**
     * Get App Version Name
     *
     * @param context
     * @return String versionName
     */
    public static String getAppVersionName(Context context) {
        // Falls back to an empty string when the lookup throws or the manifest has no version
        // name, so this method never returns null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.zaltarel.blue", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Get App Version Code
     *
     * @param context
     * @return int versionCode
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.zaltarel.blue", 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 是否首次启动App
     *
     * @return
     */
    public static boolean isFirstStart() {
        int versionCode = AppUtils.getAppVersionCode(com.zaltarel.blue.framework.Application.getInstance());
        // A missing preference reads as 0, so any installed version code above 0 counts as a first
        // start; stored 3 with current 4 gives true, and stored 4 with current 4 gives false.
        int lastVersionCode = (Integer) PreferenceApp.getParam("version_code", 0);
        // 第一次启动（从来没运行过） or 更新了
        return lastVersionCode < versionCode;
    }

    public static String getChannel(Context context) {
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo("com.zaltarel.blue", PackageManager.GET_META_DATA);
            // If the application has no meta-data, metaData is null and the exception leaves
            // channel as an empty string; a bundle without the key yields null instead.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        return channel;
    }


}
