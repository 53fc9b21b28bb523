package com.tencent.tbs.ad.plugin.control;

import android.content.SharedPreferences;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;
import com.tencent.tbs.ad.plugin.webbridge.AdInfo;
import com.tencent.tbs.common.settings.PublicSettingManager;
import com.tencent.tbsmtt.ContextHolder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's and the host's controls over ads: personalized recommendations per page host,
 * manufacturer control, frequency control and anti-cheat info.
 */
public class AdControlManager {
    private static final String PREFS_NAME = "tbs_ad_control";
    private static final String PERSONALIZED_PREFIX = "personalized_";

    private static SharedPreferences preferences() {
        return ContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static void setPersonalizedRecommendations(String host, boolean enabled, Map<String, Object> params) {
        preferences().edit().putBoolean(PERSONALIZED_PREFIX + host, enabled).apply();
    }

    /**
     * On for every host until it is switched off for that host.
     */
    public static boolean isPersonalizedRecommendationsEnabled(String host, Map<String, Object> params) {
        return preferences().getBoolean(PERSONALIZED_PREFIX + host, true);
    }

    public static boolean isManufacturerControlEnabled() {
        return PublicSettingManager.getInstance().getManufacturerControlEnable();
    }

    /**
     * The count the host passes in the ad params; 0 when absent.
     */
    public static int getFrequencyCount(Map<String, Object> params) {
        Object count = params == null ? null : params.get(AdInfo.KEY_FREQUENCY_COUNT);
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    /**
     * The view's touch point, content size and size, with the ad's key; null when it can't be
     * built.
     */
    public static String getAntiCheatInfo(Map<String, Object> params, IX5WebViewBase webView) {
        if (webView == null) {
            return null;
        }
        try {
            JSONObject json = AdReporter.getInstance().getTouchInfo(webView);
            json.put("width", webView.getView().getWidth());
            json.put("height", webView.getView().getHeight());
            json.putOpt("adKey", params == null ? null : params.get(AdInfo.KEY_AD_KEY));
            return json.toString();
        } catch (JSONException e) {
            String log = "getAntiCheatInfo error " + e;
            return null;
        }
    }
}
