// Stand-in for the web-view kernel's log utility (the kernel can't be had here).
package com.tencent.tbscommon.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
