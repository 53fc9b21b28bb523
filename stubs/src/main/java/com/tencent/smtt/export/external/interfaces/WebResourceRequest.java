// Stand-in for the web-view kernel's resource request (the kernel can't be had here).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
