package com.tencent.tbs.ad.plugin.stat;

import com.tencent.tbs.ad.plugin.stats.AdStatsManager;

/**
 * The ad web view's statistics, reported through AdStatsManager.
 */
public class AdStatistics {
    private static final AdStatistics instance = new AdStatistics();

    public static AdStatistics getInstance() {
        return instance;
    }

    public void report(String event, String url, String mainUrl) {
        reportWithExtra(event, url, mainUrl, null);
    }

    public void reportWithExtra(String event, String url, String mainUrl, String extra) {
        AdStatsManager.getInstance().reportStats(event, url, mainUrl, extra);
    }
}
