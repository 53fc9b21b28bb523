// Stand-in for the web-view kernel's client extension (the kernel can't be had here).
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewClientExtension {
    Object onMiscCallBack(String method, Bundle args);
}
