// Stand-in for the web-view kernel's configuration (the kernel can't be had here): each getter
// reads the key of its own name from the "tbs_default_configuration" preferences of the app context.
package com.tencent.tbs.common.config;

import com.tencent.tbsmtt.ContextHolder;

public class DefaultConfigurationManager {
    private static final DefaultConfigurationManager instance = new DefaultConfigurationManager();

    public static DefaultConfigurationManager getInstance() {
        return instance;
    }

    /** Whether the kernel runs inside the browser app; off by default. */
    public boolean isQbMode() {
        return ContextHolder.getAppContext().getSharedPreferences("tbs_default_configuration", 0)
                .getBoolean("isQbMode", false);
    }
}
