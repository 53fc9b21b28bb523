package com.tencent.tbs.ad.plugin.webview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.host.HostWebView;

/**
 * The frame an ad is shown in: it holds the ad's web view as its content, the adapter that places
 * it, and the state of the ad's page.
 */
public class AdWebView extends FrameLayout {
    private final IX5WebViewBase webView;
    private final AdWebViewAdapter adapter;
    private IX5WebViewBase mainWebView;
    private String mainUrl;
    private boolean error = false;
    private boolean pageFinished = false;
    private boolean bubbleMode = false;
    private boolean spliceMode = false;
    private int originalHeight = 0;

    public AdWebView(Context context, AdWebViewAdapter adapter) {
        super(context);
        this.adapter = adapter;
        this.webView = new HostWebView(context);
        addView(webView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public IX5WebViewBase getWebView() {
        return webView;
    }

    public View getContentView() {
        return webView.getView();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void setWebViewClient(IX5WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public int getContentHeight() {
        return webView.getContentHeight();
    }

    public float getScale() {
        return webView.getScale();
    }

    /**
     * Leaves its parent and destroys the ad's web view.
     */
    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        webView.destroy();
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean hasError() {
        return error;
    }

    public void setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    /**
     * A view that is not interactive takes no clicks.
     */
    public void setInteractive(boolean interactive) {
        webView.getView().setEnabled(interactive);
        webView.getView().setClickable(interactive);
    }

    public void setScrollable(boolean scrollable) {
        webView.getView().setVerticalScrollBarEnabled(scrollable);
        webView.getView().setHorizontalScrollBarEnabled(scrollable);
        webView.getView().setOverScrollMode(scrollable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    public void setFocusEnabled(boolean enabled) {
        webView.getView().setFocusable(enabled);
        webView.getView().setFocusableInTouchMode(enabled);
    }

    public void setBubbleMode(boolean bubbleMode) {
        this.bubbleMode = bubbleMode;
    }

    public void setSpliceMode(boolean spliceMode) {
        this.spliceMode = spliceMode;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    /**
     * The main view a splice scrolls with.
     */
    public void bindMainWebView(IX5WebViewBase mainWebView) {
        this.mainWebView = mainWebView;
    }
}
