// Stand-in for the web-view kernel's base module (the kernel can't be had here): the getter reads
// the key of its own name from the "tbs_base_module" preferences of the app context.
package com.tencent.tbs.common.baseinfo;

import com.tencent.tbsmtt.ContextHolder;

public class TbsBaseModuleShell {
    /** Whether the kernel is the browser's own; off by default. */
    public static boolean isBrowserMode() {
        return ContextHolder.getAppContext().getSharedPreferences("tbs_base_module", 0)
                .getBoolean("isBrowserMode", false);
    }
}
