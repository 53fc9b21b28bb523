package com.tencent.tbs.ad.plugin.webview.adapter;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.info.AdInfo;

/**
 * An ad spliced above the main view, which moves down by the ad's height.
 */
public class SpliceForQQAdWebViewAdapter extends BubbleAdWebViewAdapter {

    public SpliceForQQAdWebViewAdapter(Context context, AdInfo adInfo, IX5WebViewBase mainWebView,
            com.tencent.tbs.ad.plugin.webview.AdInfo adModel) {
        super(context, adInfo, mainWebView, adModel);
    }

    @Override
    protected void onInit() {
        adType = AdType.SpliceForQQ;
    }

    @Override
    protected boolean isSpliceEnabled() {
        return true;
    }
}
