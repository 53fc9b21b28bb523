package com.tencent.tbs.ad.plugin.webbridge.qbmode;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.util.UiHelper;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserverAdapter;

/**
 * In QB mode, keeps its view's top offset (event 24) and answers it as the title bar's height.
 */
public class QbModeObserver extends WebViewObserverAdapter implements UiHelper.TitleBarProvider {
    private int topOffset = 0;

    public QbModeObserver(IX5WebViewBase webView) {
        super(webView);
        WebViewEventDispatcher.getInstance().addObserver(this);
        UiHelper.setTitleBarProvider(this);
    }

    @Override
    public void onOffsetChanged(int offset) {
        topOffset = offset;
    }

    /**
     * Answers the offset for its own view only; other views get 0.
     */
    @Override
    public int getTitleHeight(IX5WebViewBase webView) {
        return webView != null && webView == getWebView() ? topOffset : 0;
    }
}
