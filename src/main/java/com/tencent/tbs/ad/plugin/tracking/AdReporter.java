package com.tencent.tbs.ad.plugin.tracking;

import android.graphics.Point;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per view, held weakly, the last touch point, the content size and the jump history, and
 * builds the stat session from them and the collected app infos.
 */
public class AdReporter {
    private static volatile AdReporter instance = null;

    private final Map<IX5WebViewBase, ViewState> states = new WeakHashMap<>();
    private final AppInfoCollector appInfoCollector = new AppInfoCollector();

    private static class ViewState {
        Point touchPoint;
        Point contentSize;
        final JumpHistory jumpHistory = new JumpHistory();
    }

    public static AdReporter getInstance() {
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }
        return instance;
    }

    private synchronized ViewState getState(IX5WebViewBase webView) {
        ViewState state = states.get(webView);
        if (state == null) {
            state = new ViewState();
            states.put(webView, state);
        }
        return state;
    }

    /**
     * A null touch point keeps the last one; the content size is always replaced.
     */
    public synchronized void updateTouchPoint(IX5WebViewBase webView, Point touchPoint, Point contentSize) {
        ViewState state = getState(webView);
        if (touchPoint != null) {
            state.touchPoint = touchPoint;
        }
        state.contentSize = contentSize;
    }

    public JumpHistory getJumpHistory(IX5WebViewBase webView) {
        return getState(webView).jumpHistory;
    }

    /**
     * The view's touch point and content size; a value not recorded yet is left out.
     */
    public synchronized JSONObject getTouchInfo(IX5WebViewBase webView) throws JSONException {
        ViewState state = getState(webView);
        JSONObject json = new JSONObject();
        json.put("touchPoint", pointToJson(state.touchPoint, "x", "y"));
        json.put("contentSize", pointToJson(state.contentSize, "width", "height"));
        return json;
    }

    private static JSONObject pointToJson(Point point, String xName, String yName) throws JSONException {
        if (point == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put(xName, point.x);
        json.put(yName, point.y);
        return json;
    }

    public static JSONArray listToJson(List<String> list) {
        JSONArray array = new JSONArray();
        for (String item : list) {
            array.put(item);
        }
        return array;
    }

    /**
     * Starts a collection of app infos and includes what has been collected so far; the two extra
     * values are added only when not null. Returns null when the JSON can't be built.
     */
    public String getStatSession(IX5WebViewBase webView, String channel, String ext1, String ext2) {
        appInfoCollector.collectAppInfos();
        try {
            JSONObject json = getTouchInfo(webView);
            json.put("channel", channel);
            json.put("jumpHistory", getJumpHistory(webView).toJson());
            json.put("installedPackages", listToJson(appInfoCollector.installedPackages));
            json.put("downloadedPackages", listToJson(appInfoCollector.downloadedPackages));
            json.putOpt("ext1", ext1);
            json.putOpt("ext2", ext2);
            return json.toString();
        } catch (JSONException e) {
            String log = "getStatSession error " + e;
            return null;
        }
    }
}
