/*
 * Receives ad statistics from page JavaScript as a JSON string, flattens its optional extraInfo
 * object into a key=value string and forwards it with the host URL to AdStatsManager. While
 * flattening it also picks out touch coordinates, an event type and an ad key. Type 5 fires
 * detached and error-page events for the WebView, and the touch point is then posted to AdReporter
 * on the view's thread.
 */
package com.tencent.tbs.ad.plugin.jsapi;

import android.graphics.Point;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;
import com.tencent.tbs.ad.plugin.stats.AdStatsManager;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbscommon.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TbsJsAdStatsService {

    /**
     * Set through setHostUrl and null until then; it is passed to reportStats as is.
     */
    private String hostUrl;
    private WeakReference<IX5WebViewBase> webViewRef;

    public TbsJsAdStatsService(IX5WebViewBase webView) {
        webViewRef = new WeakReference<IX5WebViewBase>(webView);
    }

    public void setHostUrl(String url) {
        hostUrl = url;
    }

    /**
     * js提供的api，用于接收广告相关的数据，并上报到TBS广告服务器进行统计
     * args=
     * {"extraInfo":{"xxx"},"url":"xxx","statsEvent":"xxx"}
     */
    @JavascriptInterface
    public void xyzwexyz(String args) {

        if (TextUtils.isEmpty(args) || webViewRef == null || webViewRef.get() == null) return;
        LogUtils.d("TbsJsAdStatsService", "sendAdStatsInfoToTbsAdServer: url=" + hostUrl);
        LogUtils.d("TbsJsAdStatsService", "sendAdStatsInfoToTbsAdServer args=" + args);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(args);
            // Both statsEvent and url are required; a missing one throws JSONException, so nothing
            // is reported.
            String statsEvent = jsonObject.getString("statsEvent");
            String pageUrl = jsonObject.getString("url");

            String extraInfo = null;
            JSONObject extraInfoObject = jsonObject.optJSONObject("extraInfo");
            StringBuilder extraBuilder = new StringBuilder();
            String adKey = "";
            int type = -1;
            int xPos = -1, yPos = -1;
            if (extraInfoObject != null) {
                Iterator<String> iterator = extraInfoObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Builds entries such as ";x=10;type=5" in iteration order. Keys match
                    // case-insensitively, and a later matching key overrides an earlier one.
                    extraBuilder.append(";").append(key).append("=").append(extraInfoObject.get(key));
                    xPos = "x".equalsIgnoreCase(key) ? extraInfoObject.optInt(key) : xPos;
                    yPos = "y".equalsIgnoreCase(key) ? extraInfoObject.optInt(key) : yPos;
                    type = "type".equalsIgnoreCase(key) ? extraInfoObject.optInt(key) : type;
                    adKey = "adkey".equalsIgnoreCase(key) ? extraInfoObject.optString(key) : adKey;
                }
                extraInfo = extraBuilder.toString();
                // Each entry carries a leading separator, so only the first one is stripped.
                if (extraInfo.startsWith(";")) extraInfo = extraInfo.substring(1);
                // Type 5 passes the parsed ad key, or an empty string if none was given, to the
                // error-page event.
                if (type == 5) {
                    WebViewEventDispatcher.getInstance().dispatchDetached(webViewRef.get());
                    WebViewEventDispatcher.getInstance().dispatchErrorPageUrl(webViewRef.get(), adKey);
                }
            }
            // Runs even without extraInfo; x left at -1 sends a null touch point, while a given x
            // with no y sends y as -1.
            reportTouchPoint(xPos, yPos);
            AdStatsManager.getInstance().reportStats(statsEvent, pageUrl, hostUrl, extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportTouchPoint(final int x, final int y) {
        webViewRef.get().getView().post(new Runnable() {
            @Override
            public void run() {
                if (webViewRef != null && webViewRef.get() != null) {
                    // Content width and height are read on the view's thread together with the
                    // touch point.
                    AdReporter.getInstance().updateTouchPoint(webViewRef.get(), x != -1 ? new Point(x, y) : null,
                            new Point(webViewRef.get().getContentWidth(), webViewRef.get().getContentHeight()));
                }
            }
        });
    }

}
