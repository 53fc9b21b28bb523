package com.tencent.tbs.ad.plugin.webbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.info.AdPageData;
import com.tencent.tbs.ad.plugin.jsapi.JsExtensionForMainWebView;
import com.tencent.tbs.ad.plugin.webview.adapter.AdWebViewAdapter;
import com.tencent.tbs.ad.plugin.webview.adapter.BubbleAdWebViewAdapter;
import com.tencent.tbs.ad.plugin.webview.adapter.SpliceAdWebViewAdapter;
import com.tencent.tbs.ad.plugin.webview.adapter.SpliceForQQAdWebViewAdapter;

import java.util.Map;

/**
 * The view's ad observer: gives the page its JS extension and shows the ad that the host's params
 * describe.
 */
public class AdInfo extends WebViewObserverAdapter {
    public static final String JS_EXTENSION_NAME = "tbsAdExtension";

    /** The keys of the ad params that the host hands to dispatchToAdObserver. */
    public static final String KEY_AD_URL = "AD_URL";
    public static final String KEY_AD_KEY = "AD_KEY";
    public static final String KEY_AD_FLAGS = "AD_FLAGS";
    public static final String KEY_AD_HEIGHT = "AD_HEIGHT";
    public static final String KEY_AD_POSITION = "AD_POSITION";
    public static final String KEY_AD_OPEN_MODE = "AD_OPEN_MODE";
    /** Names an AdWebViewAdapter.AdType; a bubble when absent. */
    public static final String KEY_AD_TYPE = "AD_TYPE";
    public static final String KEY_AD_DATA = "AD_DATA";
    public static final String KEY_AD_MIME_TYPE = "AD_MIME_TYPE";
    public static final String KEY_AD_ENCODING = "AD_ENCODING";
    public static final String KEY_FREQUENCY_COUNT = "AD_FREQUENCY_COUNT";

    private Map<String, Object> adParams = null;
    private AdWebViewAdapter adapter = null;

    public AdInfo(IX5WebViewBase webView) {
        super(webView);
        WebViewEventDispatcher.getInstance().addObserver(this);
    }

    public Map<String, Object> getAdParams() {
        return adParams;
    }

    @Override
    public void onWebViewAttached(IX5WebViewBase webView) {
        webView.addJavascriptInterface(new JsExtensionForMainWebView(this, webView), JS_EXTENSION_NAME);
    }

    /**
     * Keeps the params; when they carry an ad URL, the ad replaces the one shown before and true
     * comes back.
     */
    public boolean handleParams(Map<String, Object> params) {
        adParams = params;
        IX5WebViewBase webView = getWebView();
        if (webView == null || TextUtils.isEmpty((String) params.get(KEY_AD_URL))) {
            return false;
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
        com.tencent.tbs.ad.plugin.info.AdInfo info = new com.tencent.tbs.ad.plugin.info.AdInfo(params);
        com.tencent.tbs.ad.plugin.webview.AdInfo adModel = new com.tencent.tbs.ad.plugin.webview.AdInfo(
                webView, new AdPageData(params), info.getHeight());
        Context context = webView.getView().getContext();
        String type = (String) params.get(KEY_AD_TYPE);
        if (AdWebViewAdapter.AdType.Splice.name().equals(type)) {
            adapter = new SpliceAdWebViewAdapter(context, info, webView, adModel);
        } else if (AdWebViewAdapter.AdType.SpliceForQQ.name().equals(type)) {
            adapter = new SpliceForQQAdWebViewAdapter(context, info, webView, adModel);
        } else {
            adapter = new BubbleAdWebViewAdapter(context, info, webView, adModel);
        }
        return true;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (adapter != null) {
            adapter.onScrollChanged(scrollY);
        }
    }
}
