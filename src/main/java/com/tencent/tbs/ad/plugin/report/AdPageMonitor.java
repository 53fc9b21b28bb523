package com.tencent.tbs.ad.plugin.report;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.jsapi.TbsJsAdStatsService;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserverAdapter;

/**
 * Gives the page the JS stats service and keeps the service's host URL current.
 */
public class AdPageMonitor extends WebViewObserverAdapter {
    public static final String JS_STATS_SERVICE_NAME = "tbsAdStatsService";

    private final TbsJsAdStatsService statsService;

    public AdPageMonitor(IX5WebViewBase webView) {
        super(webView);
        statsService = new TbsJsAdStatsService(webView);
        WebViewEventDispatcher.getInstance().addObserver(this);
    }

    @Override
    public void onWebViewAttached(IX5WebViewBase webView) {
        webView.addJavascriptInterface(statsService, JS_STATS_SERVICE_NAME);
    }

    @Override
    public void onUrlLoaded(String url) {
        statsService.setHostUrl(url);
    }
}
