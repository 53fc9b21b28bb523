// Stand-in for the web-view kernel's statistics upload (the kernel can't be had here): each record
// is written to the log under the tag "X5CoreBeacon" instead of being uploaded.
package com.tencent.tbs.common.beacon;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class X5CoreBeaconUploader {
    public static final String TAG = "X5CoreBeacon";
    private static final X5CoreBeaconUploader instance = new X5CoreBeaconUploader();

    public static X5CoreBeaconUploader getInstance(Context context) {
        return instance;
    }

    public void userBehaviorStatistics(String key) {
        Log.i(TAG, "userBehavior " + key);
    }

    public void upLoadToBeacon(String eventName, Map<String, String> record) {
        Log.i(TAG, eventName + " " + record);
    }
}
