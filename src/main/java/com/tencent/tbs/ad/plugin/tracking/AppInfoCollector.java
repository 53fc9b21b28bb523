package com.tencent.tbs.ad.plugin.tracking;

import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbscommon.threadpool.BrowserExecutorSupplier;
import com.tencent.tbsmtt.ContextHolder;

import com.tencent.tbs.ad.plugin.appinfo.PackageInfoProvider;

import org.json.JSONArray;

public class AppInfoCollector extends BaseCollector {

    private boolean             collecting = false;   // 避免重复采集已安装apk

    @Override
    protected void collectAppInfos() {

        // Skipped in browser mode, and while a previous background scan is still running, so scans
        // never overlap.
        if (TbsBaseModuleShell.isBrowserMode() || collecting) {
            return;
        }
        // Set before submitting and cleared at the end of the task, so repeated calls in between
        // return at once.
        collecting = true;

        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                JSONArray downloadedApps = PackageInfoProvider.getInstance().getDownloadedAppInfos(ContextHolder.getAppContext(), "", null, 10);
                if (downloadedApps != null) {
                    String log = "getDownloadedAppInfos " + downloadedApps.length();

                    for (int i = 0; i < downloadedApps.length(); ++i) {
                        String packageName = downloadedApps.optJSONObject(i).optString("packageName", null);
                        // Only names not yet seen are added, so repeated scans do not duplicate
                        // entries.
                        if (!downloadedPackages.contains(packageName)) {
                            downloadedPackages.add(packageName);
                        }
                    }
                }

                JSONArray installedApps = PackageInfoProvider.getInstance().getInstalledAppInfo(ContextHolder.getAppContext(), "", 10);
                if (installedApps != null) {
                    String log = "getInstalledAppInfo " + installedApps.length();

                    for (int i = 0; i < installedApps.length(); ++i) {
                        String packageName = installedApps.optJSONObject(i).optString("packageName", null);
                        if (!installedPackages.contains(packageName)) {
                            installedPackages.add(packageName);
                        }
                    }
                }

                // Reset only after both downloaded and installed lists are merged.
                collecting = false;
            }
        });
    }
}
