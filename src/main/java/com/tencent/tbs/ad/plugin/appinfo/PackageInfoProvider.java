package com.tencent.tbs.ad.plugin.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists installed packages and downloaded APK files as JSON objects with a "packageName".
 */
public class PackageInfoProvider {
    private static volatile PackageInfoProvider instance = null;

    public static PackageInfoProvider getInstance() {
        if (instance == null) {
            synchronized (PackageInfoProvider.class) {
                if (instance == null) {
                    instance = new PackageInfoProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Installed packages whose name contains the filter, at most limit of them.
     */
    public JSONArray getInstalledAppInfo(Context context, String filter, int limit) {
        JSONArray apps = new JSONArray();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (apps.length() >= limit) {
                break;
            }
            addPackage(apps, info, filter);
        }
        return apps;
    }

    /**
     * The APK files in the folder (null: the Downloads folder) whose package name contains the
     * filter, at most limit of them; files that are no readable APK are skipped.
     */
    public JSONArray getDownloadedAppInfos(Context context, String filter, String folder, int limit) {
        File dir = folder != null ? new File(folder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] files = dir.listFiles();
        JSONArray apps = new JSONArray();
        if (files == null) {
            return apps;
        }
        for (File file : files) {
            if (apps.length() >= limit) {
                break;
            }
            if (file.getName().endsWith(".apk")) {
                addPackage(apps, context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0), filter);
            }
        }
        return apps;
    }

    private void addPackage(JSONArray apps, PackageInfo info, String filter) {
        if (info == null || info.packageName == null || !info.packageName.contains(filter)) {
            return;
        }
        try {
            apps.put(new JSONObject().put("packageName", info.packageName));
        } catch (JSONException e) {
            String log = "addPackage error " + e;
        }
    }
}
