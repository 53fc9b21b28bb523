// Stand-in for the web-view kernel's context holder (the kernel can't be had here): the host sets
// the app context when it loads the plug-in.
package com.tencent.tbsmtt;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
