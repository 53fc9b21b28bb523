// Stand-in for the web-view kernel's thread pools (the kernel can't be had here).
package com.tencent.tbscommon.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserExecutorSupplier {
    private static final BrowserExecutorSupplier instance = new BrowserExecutorSupplier();
    private static final ExecutorService backgroundTasks = Executors.newSingleThreadExecutor();

    public static BrowserExecutorSupplier getInstance() {
        return instance;
    }

    /** Runs each task on the main looper. */
    public Executor getMainThreadExecutor() {
        return task -> new Handler(Looper.getMainLooper()).post(task);
    }

    /** One background thread shared by all background tasks. */
    public static ExecutorService forBackgroundTasks() {
        return backgroundTasks;
    }
}
