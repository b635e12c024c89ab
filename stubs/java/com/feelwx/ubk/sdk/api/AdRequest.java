// Stand-in for the UBK ad SDK's AdRequest (not served by any registry): takes the ad placement the app asks for; nothing is requested.
package com.feelwx.ubk.sdk.api;

import android.content.Context;

public class AdRequest {
    public AdRequest(Context context, int adType, String slot) {
    }

    public void setMarginTop(int marginTop) {
    }

    public void setBannerType(int bannerType) {
    }
}
