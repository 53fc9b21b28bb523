package com.tencent.tbs.ad.plugin.webview;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.info.AdPageData;

/**
 * The ad's page model: its page data and height, and where it splices into the main view, read
 * live from that view.
 */
public class AdInfo {
    private final IX5WebViewBase mainWebView;
    private final AdPageData pageData;
    private final int adWebViewHeight;

    public AdInfo(IX5WebViewBase mainWebView, AdPageData pageData, int adWebViewHeight) {
        this.mainWebView = mainWebView;
        this.pageData = pageData;
        this.adWebViewHeight = adWebViewHeight;
    }

    public AdPageData getPageData() {
        return pageData;
    }

    public int getAdWebViewHeight() {
        return adWebViewHeight;
    }

    /**
     * The main page's content height, where a bottom splice starts.
     */
    public int getSpliceTop() {
        return mainWebView.getContentHeight();
    }

    public float getScale() {
        return mainWebView.getScale();
    }
}
