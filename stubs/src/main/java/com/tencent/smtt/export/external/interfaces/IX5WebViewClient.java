// Stand-in for the web-view kernel's client callbacks (the kernel can't be had here).
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

public interface IX5WebViewClient {
    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest request, WebResourceResponse response);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request);
}
