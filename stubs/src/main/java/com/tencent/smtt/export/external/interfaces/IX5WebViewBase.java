// Stand-in for the web-view kernel's web view interface (the kernel can't be had here).
package com.tencent.smtt.export.external.interfaces;

import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public interface IX5WebViewBase {
    View getView();

    String getUrl();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void evaluateJavascript(String script, ValueCallback<String> callback);

    void addJavascriptInterface(Object object, String name);

    void setWebViewClient(IX5WebViewClient client);

    IX5WebViewExtension getX5WebViewExtension();

    int getContentWidth();

    int getContentHeight();

    float getScale();

    void destroy();
}
