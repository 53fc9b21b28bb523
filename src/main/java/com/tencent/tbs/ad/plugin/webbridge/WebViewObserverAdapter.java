/*
 * A base observer in which every callback does nothing, so subclasses override only the events
 * they need. The boolean callbacks return false, so by default an observer intercepts no URL,
 * handles no key and reports no active ad page. The web view is held through a weak reference, so
 * registering an observer does not keep the view alive. Once the view is collected, getWebView
 * returns null and the dispatcher stops matching this observer to live views.
 */
package com.tencent.tbs.ad.plugin.webbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.lang.ref.WeakReference;

public class WebViewObserverAdapter implements WebViewObserver {
    /**
     * Set only in the constructor; a null webView there gives a reference that always yields null.
     */
    private WeakReference<IX5WebViewBase> webViewRef;

    public WebViewObserverAdapter(IX5WebViewBase webView) {
        webViewRef = new WeakReference<>(webView);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    @Override
    public void onTimeUpdated(long time, long timeTicks) {

    }

    @Override
    public void onViewVisibilityChanged(Context context, View v, int visibility) {

    }

    @Override
    public void onSnapshotCaptured(Bitmap bitmap, boolean isTopBarFixed, boolean isWebPScaleSupported, boolean isAdPage, float pageScaleX, float pageScaleY) {

    }

    @Override
    public void onWebViewAttached(IX5WebViewBase webView) {

    }

    @Override
    public void onReceivedError(WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public void onReceivedHttpResponse(WebResourceRequest request, WebResourceResponse response) {

    }

    @Override
    public void onUrlLoaded(String url) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {

    }

    @Override
    public void onOffsetChanged(int offset) {

    }

    @Override
    public void onPageUrlChanged(String url) {

    }

    @Override
    public void onModelChanged(int model) {

    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        return false;
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onNavigationFinished(String url) {

    }

    @Override
    public boolean onKeyDispatched(int keyCode) {
        return false;
    }

    @Override
    public void onErrorPageUrl(String errorUrl) {

    }

    @Override
    public boolean isAdPageActive() {
        return false;
    }

    @Override
    public void onWebViewDetached() {

    }

    /**
     * Returns null once the view has been collected, which removes this observer from matching for
     * any live view.
     */
    @Override
    public IX5WebViewBase getWebView() {
        IX5WebViewBase webView = null;
        if (webViewRef != null) {
            webView = webViewRef.get();
        }
        return webView;
    }
}
