// Stand-in for the web-view kernel's URL utility (the kernel can't be had here).
package com.tencent.tbscommon.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    /** The URL's host, or null when it has none. */
    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }
}
