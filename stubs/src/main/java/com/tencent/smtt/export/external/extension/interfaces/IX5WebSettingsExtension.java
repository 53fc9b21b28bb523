// Stand-in for the web-view kernel's settings extension, a type only (the kernel can't be had here).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
}
