// Stand-in for the web-view kernel's resource response (the kernel can't be had here).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceResponse {
    int getStatusCode();
}
