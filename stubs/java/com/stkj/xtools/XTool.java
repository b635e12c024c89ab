// Stand-in for the xtools library's XTool (not served by any registry): keeps the app context and installs a persistent cookie manager.
package com.stkj.xtools;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class XTool {
    static Context sContext;

    public static void init(Context context) {
        sContext = context;
        CookieHandler.setDefault(new CookieManager(new XTCookieStore(context), CookiePolicy.ACCEPT_ALL));
    }
}
