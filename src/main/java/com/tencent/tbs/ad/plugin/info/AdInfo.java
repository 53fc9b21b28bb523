package com.tencent.tbs.ad.plugin.info;

import java.util.Map;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;

/**
 * What the host says of one ad: audience flags, URL, statistics key, height, position and open
 * mode, read from the ad params.
 */
public class AdInfo {
    private final int flags;
    private final String url;
    private final String key;
    private final int height;
    private final int position;
    private final int openMode;

    public AdInfo(Map<String, Object> params) {
        flags = intParam(params, KEY_AD_FLAGS, 0);
        url = (String) params.get(KEY_AD_URL);
        key = (String) params.get(KEY_AD_KEY);
        height = intParam(params, KEY_AD_HEIGHT, 200);
        position = intParam(params, KEY_AD_POSITION, 0);
        openMode = intParam(params, KEY_AD_OPEN_MODE, 0);
    }

    private static int intParam(Map<String, Object> params, String key, int defaultValue) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public int getFlags() {
        return flags;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public int getOpenMode() {
        return openMode;
    }
}
