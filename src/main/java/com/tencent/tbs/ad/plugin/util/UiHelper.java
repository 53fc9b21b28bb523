package com.tencent.tbs.ad.plugin.util;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * Holds the provider of the title bar's height, which ads are placed below in QB mode.
 */
public class UiHelper {

    public interface TitleBarProvider {
        int getTitleHeight(IX5WebViewBase webView);
    }

    private static TitleBarProvider titleBarProvider = null;

    /**
     * The provider set last, or null when none was set.
     */
    public static TitleBarProvider getTitleBarProvider() {
        return titleBarProvider;
    }

    public static void setTitleBarProvider(TitleBarProvider provider) {
        titleBarProvider = provider;
    }
}
