package com.tencent.tbs.ad.plugin.info;

import java.util.Map;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;

/**
 * An ad page handed inline instead of loaded from its URL, read from the ad params.
 */
public class AdPageData {
    private final String data;
    private final String mimeType;
    private final String encoding;

    public AdPageData(Map<String, Object> params) {
        data = (String) params.get(KEY_AD_DATA);
        mimeType = (String) params.get(KEY_AD_MIME_TYPE);
        encoding = (String) params.get(KEY_AD_ENCODING);
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }
}
