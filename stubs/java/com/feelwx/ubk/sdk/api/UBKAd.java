// Stand-in for the UBK ad SDK's UBKAd (not served by any registry): no ads are requested or shown.
package com.feelwx.ubk.sdk.api;

import android.content.Context;

public class UBKAd {
    public static void initialize(Context context) {
    }

    public static void destory() {
    }

    public static void requestAd(AdRequest request) {
    }
}
