// Stand-in for the web-view kernel's web view extension (the kernel can't be had here).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    IX5WebViewClientExtension getWebViewClientExtension();

    IX5WebSettingsExtension getSettingsExtension();
}
