// Stand-in for the web-view kernel's resource error, a type only (the kernel can't be had here).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
