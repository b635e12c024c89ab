// Stand-in for the xtools library's DensityUtil (not served by any registry): dp to px with the context XTool.init was given.
package com.stkj.xtools;

public class DensityUtil {
    public static float dp2px(float dp) {
        return dp * XTool.sContext.getResources().getDisplayMetrics().density + 0.5f;
    }
}
