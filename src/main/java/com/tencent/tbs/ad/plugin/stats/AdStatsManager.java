package com.tencent.tbs.ad.plugin.stats;

import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbsmtt.ContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one stats record per ad event and hands it to the kernel's beacon upload.
 */
public class AdStatsManager {
    public static final String BEACON_EVENT = "TBS_AD_STATS";
    private static volatile AdStatsManager instance = null;

    public static AdStatsManager getInstance() {
        if (instance == null) {
            synchronized (AdStatsManager.class) {
                if (instance == null) {
                    instance = new AdStatsManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null extra is left out of the record.
     */
    public void reportStats(String event, String pageUrl, String hostUrl, String extra) {
        Map<String, String> record = new HashMap<>();
        record.put("event", event);
        record.put("pageUrl", pageUrl);
        record.put("hostUrl", hostUrl);
        if (extra != null) {
            record.put("extra", extra);
        }
        X5CoreBeaconUploader.getInstance(ContextHolder.getAppContext()).upLoadToBeacon(BEACON_EVENT, record);
    }
}
