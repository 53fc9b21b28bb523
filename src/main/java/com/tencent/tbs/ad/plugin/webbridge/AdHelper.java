/*
 * Keeps one shared instance that tracks two things: the error code last reported for each page
 * URL, and a registry of extra web views stored under integer ids it hands out itself.
 * onAdWebViewCreated registers a new web view and sends its id back through the originating web
 * view's client extension. Later calls name that id to read the view's URL, attach a JavaScript
 * interface or load a URL. Views are held weakly, so once one is collected these calls do nothing
 * or return an empty string. Both collections are created on first write, and reads before that
 * fall back to defaults.
 */
package com.tencent.tbs.ad.plugin.webbridge;

import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdHelper {
    private static String TAG = "AdHelper";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile AdHelper instance = null;
    /**
     * Keyed by page URL. A second report for the same URL overwrites the first code.
     */
    private HashMap<String, Integer> errorCodeMap = null;
    /**
     * Pre-incremented before use, so the first registered view gets 101, the next 102.
     */
    private int nextWebViewId = 100;
    /**
     * Nothing in this class removes entries, so a collected view leaves its key behind with a
     * reference that yields null.
     */
    private SparseArray<WeakReference<IX5WebViewBase>> adWebViewList = null;

    public static AdHelper getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 both for an unknown URL and before any error was recorded, so 0 cannot tell those
     * cases apart from a recorded code of 0.
     */
    public int getErrorCode(String url) {
        if (errorCodeMap != null && errorCodeMap.containsKey(url)) {
            return errorCodeMap.get(url);
        }
        return 0;
    }

    /**
     * Returns "" when the id was never registered or its view has been garbage collected.
     */
    public String getAdWebViewUrl(int webViewId) {
        String inputLog = "AdHelper.getAdWebViewCurUrl adWebViewId =" + webViewId;
        if (adWebViewList != null && adWebViewList.indexOfKey(webViewId) >= 0) {
            WeakReference<IX5WebViewBase> ref = adWebViewList.get(webViewId);
            if (ref.get() != null) {
                IX5WebViewBase webView = ref.get();
                return webView.getUrl();
            }
        }
        return "";
    }

    /**
     * Does nothing silently when the id is unknown or the view is gone, so callers get no signal
     * that the interface was not added.
     */
    public void addJsInterfaceInAdWebView(int webViewId, Object object, String name) {
        String inputLog = "AdHelper.addJavascriptInterfaceInAdWebView adWebViewId =" + webViewId + ", name + " + name;
        if (adWebViewList != null && adWebViewList.indexOfKey(webViewId) >= 0) {
            WeakReference<IX5WebViewBase> ref = adWebViewList.get(webViewId);
            if (ref.get() != null) {
                IX5WebViewBase webView = ref.get();
                webView.addJavascriptInterface(object, name);
            }
        }
    }

    public void loadUrlInAdWebView(int webViewId, String url) {
        String inputLog = "AdHelper.loadUrlInAdWebView adWebViewId =" + webViewId + ", url = " + url;
        if (adWebViewList != null && adWebViewList.indexOfKey(webViewId) >= 0) {
            WeakReference<IX5WebViewBase> ref = adWebViewList.get(webViewId);
            if (ref.get() != null) {
                IX5WebViewBase webView = ref.get();
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Only the code is stored; the description goes only into the log text.
     */
    public void recordErrorPage(int errorCode, String description, String url) {
        String inputLog = "AdHelper.notifyX5ErrorPageLoaded errorCode = " + errorCode
                + ", errorDescription = " + description
                + ", errorUrl = " + url;
        if (errorCodeMap == null) {
            errorCodeMap = new HashMap<>();
        }
        errorCodeMap.put(url, errorCode);
    }

    /**
     * The new view is registered only when the original view's client extension exists; otherwise
     * no id is used up and no callback is sent. The id is keyed to newWebView but reported to
     * originalWebView, e.g. {"webViewId": 101} under the name "notifyAdWebViewCreated".
     */
    public void onAdWebViewCreated(IX5WebViewBase originalWebView, IX5WebViewBase newWebView, int extraData) {
        String inputLog = "AdHelper.notifyAdWebViewCreated webView " + originalWebView;
        if (originalWebView != null && originalWebView.getX5WebViewExtension().getWebViewClientExtension() != null) {
            int webViewId = ++nextWebViewId;
            if (adWebViewList == null) {
                adWebViewList = new SparseArray<WeakReference<IX5WebViewBase>>();
            }
            adWebViewList.put(webViewId, new WeakReference<>(newWebView));
            String logMsg = "AdHelper--notifyAdWebViewCreated mAdWebViewList.size = " + adWebViewList.size() + ", webViewID = " + webViewId;
            Bundle args = new Bundle();
            args.putInt("webViewId", webViewId);
            originalWebView.getX5WebViewExtension().getWebViewClientExtension()
                .onMiscCallBack("notifyAdWebViewCreated", args);
        }
    }

    /**
     * Empties the map but keeps it, so later lookups return 0 until new errors are recorded.
     */
    public void clearErrorPageCache() {
        if (errorCodeMap != null) {
            errorCodeMap.clear();
        }
        String isNullLog = "AdHelper.clearErrorPageCache isNull " + (errorCodeMap == null);
    }
}
