package com.tencent.tbs.ad.plugin.tracking;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpHistory {

    private String             jumpFromSource;
    private List<String>       history;

    public JumpHistory() {
        history = new ArrayList<>();
    }

    /**
     * Returns null instead of throwing when serialization fails.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("jumpFromSource", jumpFromSource);
            jsonObject.put("history", AdReporter.listToJson(history));
        } catch (JSONException e) {
            String log = "getJsonObject error " + e.toString();
            jsonObject = null;
        }
        return jsonObject;
    }

    public void setJumpFromSource(String url) {
        jumpFromSource = url;
    }

    public void recordUrl(String url) {
        // Empty and local file URLs are never recorded.
        if (TextUtils.isEmpty(url) || url.startsWith("file://")) {
            return;
        }
        // long URLs are stored without their query string
        if (url.length() > 128 && url.indexOf('?') > 0) {
            url = url.substring(0, url.indexOf('?'));
        }
        // A revisited URL keeps its first position; the list holds at most 8 distinct URLs,
        // dropping the oldest when a ninth arrives.
        if (!history.contains(url)) {
            history.add(url);
            if (history.size() > 8) {
                history.remove(0);
            }
        }
    }
}
