// Stand-in for the web-view kernel's web view (the kernel can't be had here): an Android WebView
// that the kernel's interface is read from. It renders nothing, so the host part sets the content
// size and scale that the kernel would report, and calls the client when a page finishes or a link
// is clicked.
package com.tencent.smtt.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

public class HostWebView extends WebView implements IX5WebViewBase {
    private int contentWidth = 0;
    private int contentHeight = 0;
    private float scale = 1f;
    private IX5WebViewClientExtension clientExtension;
    private final SettingsExtension settingsExtension = new SettingsExtension();

    public HostWebView(Context context) {
        super(context);
    }

    /** The settings the kernel reads the spliced ad's height from. */
    public static class SettingsExtension implements IX5WebSettingsExtension {
        private int splicedNativeAdHeight;

        public void setSplicedNativeAdHeight(int height) {
            splicedNativeAdHeight = height;
        }

        public int getSplicedNativeAdHeight() {
            return splicedNativeAdHeight;
        }
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWebViewClientExtension(IX5WebViewClientExtension extension) {
        clientExtension = extension;
    }

    /** Fills what the parent offers, as the kernel's view does; Robolectric's web view measures to nothing. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /** Takes the frame it is laid out in, which Robolectric's web view leaves unset. */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = getLeft() != left || getTop() != top || getRight() != right || getBottom() != bottom;
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        return changed;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return new IX5WebViewExtension() {
            @Override
            public IX5WebViewClientExtension getWebViewClientExtension() {
                return clientExtension;
            }

            @Override
            public IX5WebSettingsExtension getSettingsExtension() {
                return settingsExtension;
            }
        };
    }

    @Override
    public void setWebViewClient(final IX5WebViewClient client) {
        final IX5WebViewBase self = this;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(self, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(self, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(self, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceResponse response) {
                client.onReceivedHttpError(self, request::getUrl, response::getStatusCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(self, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(self, request::getUrl);
            }
        });
    }
}
