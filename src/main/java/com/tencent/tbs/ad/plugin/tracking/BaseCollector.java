package com.tencent.tbs.ad.plugin.tracking;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package names collected for the stat session; a collector fills them in the background while
 * readers take what is there so far.
 */
public abstract class BaseCollector {

    protected final List<String> installedPackages = new CopyOnWriteArrayList<>();
    protected final List<String> downloadedPackages = new CopyOnWriteArrayList<>();

    protected abstract void collectAppInfos();
}
