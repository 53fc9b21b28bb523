package com.tencent.tbs.ad.plugin.webview.adapter;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.info.AdInfo;

/**
 * A floating ad over the main view, at its top or bottom.
 */
public class BubbleAdWebViewAdapter extends AdWebViewAdapter {

    public BubbleAdWebViewAdapter(Context context, AdInfo adInfo, IX5WebViewBase mainWebView,
            com.tencent.tbs.ad.plugin.webview.AdInfo adModel) {
        super(context, adInfo, mainWebView, adModel);
        loadAdUrl();
    }

    @Override
    protected void onInit() {
        adType = AdType.Bubble;
    }

    @Override
    public void preInit() {
        initBubbleAdWebView();
    }

    @Override
    public void onAdLoaded() {
        refreshTopSpliceAdWebView();
    }

    @Override
    public void onScrollChanged(int scrollY) {
        refreshTopSpliceAdWebView();
    }
}
