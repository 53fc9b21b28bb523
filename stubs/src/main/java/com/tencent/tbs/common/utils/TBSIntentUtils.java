// Stand-in for the web-view kernel's intent utility (the kernel can't be had here).
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import com.tencent.tbscommon.utils.SignatureUtil;

public class TBSIntentUtils {
    private static final String QB_PACKAGE = "com.tencent.mtt";

    /** Opens the URL in the browser package when it is installed; false when it is not. */
    public static boolean openUrlInQQBrowserWithReport(Context context, String url, String from, String callerPackage,
            String sourceTag, Point downPoint, Point upPoint) {
        if (SignatureUtil.getInstalledPKGInfo(QB_PACKAGE, context, 0) == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(QB_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
