// Stand-in for the web-view kernel's public settings (the kernel can't be had here): each getter
// reads the key of its own name from the "tbs_public_settings" preferences of the app context.
package com.tencent.tbs.common.settings;

import android.content.SharedPreferences;

import com.tencent.tbsmtt.ContextHolder;

public class PublicSettingManager {
    private static final PublicSettingManager instance = new PublicSettingManager();

    public static PublicSettingManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return ContextHolder.getAppContext().getSharedPreferences("tbs_public_settings", 0);
    }

    /** Whether pages' jump history is recorded for ad reports; off by default. */
    public boolean getSPAAdPageReportEnable() {
        return preferences().getBoolean("getSPAAdPageReportEnable", false);
    }

    /** How many landing pages may open in the browser before frequency control ends; 3 by default. */
    public int getOpenLandPageByQbTimeLimit() {
        return preferences().getInt("getOpenLandPageByQbTimeLimit", 3);
    }

    /** Whether the device maker controls ads; off by default. */
    public boolean getManufacturerControlEnable() {
        return preferences().getBoolean("getManufacturerControlEnable", false);
    }
}
