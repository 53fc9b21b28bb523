// Stand-in for the web-view kernel's package utility (the kernel can't be had here).
package com.tencent.tbscommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureUtil {
    /** The installed package's info, or null when it is not installed. */
    public static PackageInfo getInstalledPKGInfo(String packageName, Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
