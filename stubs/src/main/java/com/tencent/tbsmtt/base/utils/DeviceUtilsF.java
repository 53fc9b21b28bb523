// Stand-in for the web-view kernel's device utility (the kernel can't be had here).
package com.tencent.tbsmtt.base.utils;

import com.tencent.tbsmtt.ContextHolder;

public class DeviceUtilsF {
    public static float getDensity() {
        return ContextHolder.getAppContext().getResources().getDisplayMetrics().density;
    }
}
