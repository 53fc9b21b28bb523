package com.tencent.tbs.ad.plugin.webview.adapter;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.info.AdInfo;

/**
 * An ad spliced inside the main view, below the end of its page.
 */
public class SpliceAdWebViewAdapter extends AdWebViewAdapter {

    public SpliceAdWebViewAdapter(Context context, AdInfo adInfo, IX5WebViewBase mainWebView,
            com.tencent.tbs.ad.plugin.webview.AdInfo adModel) {
        super(context, adInfo, mainWebView, adModel);
        loadAdUrl();
    }

    @Override
    protected void onInit() {
        adType = AdType.Splice;
    }

    @Override
    public void preInit() {
        initSpliceAdWebView();
    }

    @Override
    public void onAdLoaded() {
        refreshBottomSpliceAdWebView();
        setVisible(true);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        refreshBottomSpliceAdWebView();
    }
}
