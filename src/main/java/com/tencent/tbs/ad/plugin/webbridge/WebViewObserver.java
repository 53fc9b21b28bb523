/*
 * Callbacks the dispatcher uses to send one web view's events to an observer. getWebView decides
 * which view's events arrive: the dispatcher delivers only when it returns the same instance as
 * the event's view. Results of shouldInterceptUrl and isAdPageActive are used by the dispatcher.
 */
package com.tencent.tbs.ad.plugin.webbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public interface WebViewObserver {
    void onReset();

    void onVisibilityChanged(int visibility);

    void onSizeChanged(int width, int height);

    void onScrollChanged(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    void onTimeUpdated(long time, long timeTicks);

    void onViewVisibilityChanged(Context context, View v, int visibility);

    void onSnapshotCaptured(Bitmap bitmap, boolean isTopBarFixed, boolean isWebPScaleSupported, boolean isAdPage, float pageScaleX, float pageScaleY);

    void onWebViewAttached(IX5WebViewBase webView);

    void onReceivedError(WebResourceRequest request, WebResourceError error);

    void onReceivedHttpResponse(WebResourceRequest request, WebResourceResponse response);

    void onUrlLoaded(String url);

    void onTitleChanged(String title);

    void onNightModeChanged(boolean isNightMode);

    void onPageStarted(String url);

    void onFullscreenChanged(boolean isFullscreen);

    void onOffsetChanged(int offset);

    void onPageUrlChanged(String url);

    void onModelChanged(int model);

    /**
     * Returning true makes dispatchShouldIntercept report the URL as intercepted and stop asking
     * further observers.
     */
    boolean shouldInterceptUrl(String url);

    void onProgressChanged(int progress);

    void onNavigationFinished(String url);

    /**
     * The dispatcher ignores this return value.
     */
    boolean onKeyDispatched(int keyCode);

    void onErrorPageUrl(String errorUrl);

    boolean isAdPageActive();

    void onWebViewDetached();

    IX5WebViewBase getWebView();
}
