package com.tencent.tbs.ad.plugin.webbridge.qbmode;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.util.UiHelper;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserverAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * In QB mode, keeps each view's top offset (event 24) and answers it as that view's title bar height.
 */
public class QbModeObserver extends WebViewObserverAdapter implements UiHelper.TitleBarProvider {
    private static final Map<IX5WebViewBase, Integer> topOffsets =
            Collections.synchronizedMap(new WeakHashMap<IX5WebViewBase, Integer>());

    public QbModeObserver(IX5WebViewBase webView) {
        super(webView);
        WebViewEventDispatcher.getInstance().addObserver(this);
        UiHelper.setTitleBarProvider(this);
    }

    @Override
    public void onOffsetChanged(int offset) {
        topOffsets.put(getWebView(), offset);
    }

    /**
     * Answers the given view's own offset, whichever observer is asked; 0 for a view without one.
     */
    @Override
    public int getTitleHeight(IX5WebViewBase webView) {
        Integer offset = webView != null ? topOffsets.get(webView) : null;
        return offset != null ? offset : 0;
    }
}
