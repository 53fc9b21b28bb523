package com.tencent.tbs.ad.plugin.record;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserverAdapter;

/**
 * Records the pages a view goes through into its jump history.
 */
public class PageRecorder extends WebViewObserverAdapter {

    public PageRecorder(IX5WebViewBase webView) {
        super(webView);
        WebViewEventDispatcher.getInstance().addObserver(this);
    }

    @Override
    public void onUrlLoaded(String url) {
        record(url);
    }

    @Override
    public void onPageUrlChanged(String url) {
        record(url);
    }

    /**
     * The page an ad click leaves becomes the source of the jump.
     */
    @Override
    public void onWebViewDetached() {
        IX5WebViewBase webView = getWebView();
        if (webView != null) {
            AdReporter.getInstance().getJumpHistory(webView).setJumpFromSource(webView.getUrl());
        }
    }

    private void record(String url) {
        IX5WebViewBase webView = getWebView();
        if (webView != null) {
            AdReporter.getInstance().getJumpHistory(webView).recordUrl(url);
        }
    }
}
