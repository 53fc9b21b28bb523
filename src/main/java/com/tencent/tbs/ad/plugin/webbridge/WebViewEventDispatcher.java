/*
 * Routes web view events to registered observers, matching each observer to a view by object
 * identity of its getWebView() result. Numeric events go through dispatchEvent into a static table
 * of handlers built by the constructor. Each handler walks the observers for that view and turns
 * JSON fields into one typed callback. The other dispatch methods call a single callback directly.
 * Events 1 and 6 first run initWebView, which builds helper objects for a view that no observer
 * tracks yet. Removal is deferred: scheduleObserverRemoval only queues an observer, and the queue
 * is applied after a reset event (4 or 5) has reached observers.
 */
package com.tencent.tbs.ad.plugin.webbridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.tbs.ad.plugin.report.AdPageMonitor;
import com.tencent.tbs.ad.plugin.record.PageRecorder;
import com.tencent.tbs.ad.plugin.webbridge.qbmode.QbModeObserver;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.settings.PublicSettingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class WebViewEventDispatcher {
    /**
     * Static but filled by the private constructor, so it holds entries only after getInstance has
     * run. Types with no entry, such as 3 or 11, are dropped by dispatchEvent. Types 4 and 5 share
     * one ResetHandler.
     */
    private static final Map<Integer, BaseEventHandler> handlers = new HashMap<>();
    private static volatile WebViewEventDispatcher instance = null;
    /**
     * Every dispatch loop iterates this set, so its order decides which observer answers first in
     * dispatchShouldIntercept and dispatchToAdObserver.
     */
    private HashSet<WebViewObserver> observers = new HashSet<>();
    /**
     * Queue drained by removePendingObservers. Observers queued here stay in the observer set and
     * keep receiving events until it runs.
     */
    private HashSet<WebViewObserver> pendingRemovals = null;

    private WebViewEventDispatcher() {
        // Handlers are inner classes, so they are registered per instance
        handlers.put(1, new AttachHandler());
        handlers.put(2, new ViewVisibilityHandler());
        ResetHandler resetHandler = new ResetHandler();
        handlers.put(4, resetHandler);
        handlers.put(5, resetHandler);
        handlers.put(6, new UrlLoadHandler());
        handlers.put(7, new TitleHandler());
        handlers.put(8, new SizeHandler());
        handlers.put(9, new VisibilityHandler());
        handlers.put(10, new ScrollHandler());
        handlers.put(16, new TimeHandler());
        handlers.put(18, new PageStartedHandler());
        handlers.put(24, new OffsetHandler());
        handlers.put(25, new NightModeHandler());
        handlers.put(26, new ProgressHandler());
        handlers.put(27, new ModelHandler());
        handlers.put(28, new FinishedUrlHandler());
    }

    public static WebViewEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (WebViewEventDispatcher.class) {
                if (instance == null) {
                    instance = new WebViewEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from ResetHandler after onReset has been delivered, so a queued observer still
     * sees that reset. Removing outside the dispatch loops also keeps the set from changing while
     * a loop iterates it, which a HashSet iterator would reject with
     * ConcurrentModificationException. The queue is drained for all views, not just the one being
     * reset.
     */
    private void removePendingObservers() {
        if (pendingRemovals != null) {
            synchronized (WebViewEventDispatcher.class) {
                for (WebViewObserver observer : pendingRemovals) {
                    if (observers.contains(observer)) {
                        observers.remove(observer);
                        String disposeLog = "removeObserver ObserverList.remove mObserverList:" + observers.size();
                    }
                }
                pendingRemovals.clear();
            }
        }
    }

    /**
     * Returns early when any observer already belongs to this view, so repeated attach or URL-load
     * events for one view build the helpers only once. An empty set skips that check.
     * AdPageMonitor and AdInfo are always built; PageRecorder only when the SPA page-report
     * setting is on, and QbModeObserver only in that mode. The created objects are not kept here.
     */
    private void initWebView(IX5WebViewBase webView) {
        if (observers.size() > 0) {
            synchronized (WebViewEventDispatcher.class) {
                for (WebViewObserver observer : observers) {
                    if (observer.getWebView() == webView) {
                        String repeatInitLog = "init---webview has inited...webview : " + webView;
                        return;
                    }
                }
            }
        }
        synchronized (WebViewEventDispatcher.class) {
            if (PublicSettingManager.getInstance().getSPAAdPageReportEnable()) {
                new PageRecorder(webView);
            }
            new AdPageMonitor(webView);
            new AdInfo(webView);
            if (DefaultConfigurationManager.getInstance().isQbMode()) {
                new QbModeObserver(webView);
            }
            String initLog = "init ObserverList :" + observers.size();
        }
    }

    /**
     * Unknown event types are ignored. data may be null: the JSON and string handlers skip null
     * data, and the attach and reset handlers never read it.
     */
    public void dispatchEvent(IX5WebViewBase webView, int eventType, JSONObject data) {
        BaseEventHandler handler = handlers.get(eventType);
        if (handler != null) {
            handler.handle(webView, data);
        }
    }

    /**
     * This and the direct dispatch methods below deliver to every observer whose view is the same
     * instance. An observer whose view was collected returns null, so it matches only a null
     * webView argument.
     */
    public void dispatchSnapshot(IX5WebViewBase webView, Bitmap bitmap, boolean pinKeyword, boolean forbidFull, boolean horizontally, float scaleX, float scaleY) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onSnapshotCaptured(bitmap, pinKeyword, forbidFull, horizontally, scaleX, scaleY);
            }
        }
    }

    public void dispatchError(IX5WebViewBase webView, WebResourceRequest request, WebResourceError error) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onReceivedError(request, error);
            }
        }
    }

    public void dispatchHttpResponse(IX5WebViewBase webView, WebResourceRequest request, WebResourceResponse response) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onReceivedHttpResponse(request, response);
            }
        }
    }

    public void dispatchFullscreenChanged(IX5WebViewBase webView, boolean fullscreen) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onFullscreenChanged(fullscreen);
            }
        }
    }

    public void addObserver(WebViewObserver observer) {
        observers.add(observer);
        String addObserverLog = "init addObserver :" + observer;
    }

    public boolean hasActiveObserver(IX5WebViewBase webView) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                if (observer.isAdPageActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns false, whatever the observers return from onKeyDispatched.
     */
    public boolean dispatchKeyEvent(IX5WebViewBase webView, int keyCode) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onKeyDispatched(keyCode);
            }
        }
        return false;
    }

    /**
     * Stops at the first matching observer that returns true, so the rest are not asked. With a
     * HashSet, which one that is depends on iteration order.
     */
    public boolean dispatchShouldIntercept(IX5WebViewBase webView, String url) {
        boolean intercepted = false;
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                if (observer.shouldInterceptUrl(url)) {
                    intercepted = true;
                    break;
                }
            }
        }
        return intercepted;
    }

    /**
     * The view comes from the "WEBVIEW" entry of params. Only the first AdInfo found for that view
     * handles the call; the result is false when there is none.
     */
    public boolean dispatchToAdObserver(Map<String, Object> params) {
        IX5WebViewBase webView = (IX5WebViewBase) params.get("WEBVIEW");
        boolean handled = false;
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                if (observer instanceof AdInfo) {
                    handled = ((AdInfo) observer).handleParams(params);
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * An exception from any observer is caught outside the loop, so the observers after it miss
     * this callback.
     */
    public void dispatchDetached(IX5WebViewBase webView) {
        try {
            for (WebViewObserver observer : observers) {
                if (webView == observer.getWebView()) {
                    observer.onWebViewDetached();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchPageStarted(IX5WebViewBase webView, String url) {
        for (WebViewObserver observer : observers) {
            if (webView == observer.getWebView()) {
                observer.onPageStarted(url);
            }
        }
    }

    /**
     * Does not remove the observer now; it is taken out only when the next reset event (4 or 5)
     * finishes, for any view.
     */
    public void scheduleObserverRemoval(WebViewObserver observer) {
        String removeLog = "removeObserver observer ：" + observer;
        synchronized (WebViewEventDispatcher.class) {
            if (pendingRemovals == null) {
                pendingRemovals = new HashSet<>();
            }
            pendingRemovals.add(observer);
        }
    }

    /**
     * As in dispatchDetached, the first exception ends delivery to the remaining observers.
     */
    public void dispatchErrorPageUrl(IX5WebViewBase webView, String url) {
        try {
            for (WebViewObserver observer : observers) {
                if (webView == observer.getWebView()) {
                    observer.onErrorPageUrl(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Template for numeric events: handle finds the observers for the view and calls dispatchJson
     * on each. Subclasses override handle to add steps before or after that loop, or to filter
     * input.
     */
    private abstract class BaseEventHandler {
        public void handle(IX5WebViewBase view, JSONObject data) {
            for (WebViewObserver observer : WebViewEventDispatcher.this.observers) {
                if (view == observer.getWebView()) {
                    dispatchJson(observer, view, data);
                }
            }
        }

        protected abstract void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data);
    }

    /**
     * Event 1: initWebView runs before the loop, so any observer added to the set during that call
     * is already there when onWebViewAttached goes out.
     */
    private class AttachHandler extends BaseEventHandler {
        @Override
        public void handle(IX5WebViewBase view, JSONObject data) {
            WebViewEventDispatcher.this.initWebView(view);
            super.handle(view, data);
        }

        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            observer.onWebViewAttached(view);
        }
    }

    /**
     * Events 4 and 5: delivers onReset first and only then drains the removal queue, so queued
     * observers get their reset before they leave the set.
     */
    private class ResetHandler extends BaseEventHandler {
        @Override
        public void handle(IX5WebViewBase view, JSONObject data) {
            super.handle(view, data);
            WebViewEventDispatcher.this.removePendingObservers();
        }

        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            observer.onReset();
        }
    }

    /**
     * Event 2: -1 is the default for a missing "visibility" key, and that case sends nothing.
     */
    private class ViewVisibilityHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int visibility = data.optInt("visibility", -1);
            if (visibility != -1) {
                observer.onViewVisibilityChanged(view.getView().getContext(), view.getView(), visibility);
            }
        }
    }

    private class VisibilityHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int visibility = data.optInt("visibility", -1);
            if (visibility != -1) {
                observer.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Event 6: like attach, initializes the view before delivering the URL.
     */
    private class UrlLoadHandler extends StringEventHandler {
        @Override
        public void handle(IX5WebViewBase view, JSONObject data) {
            WebViewEventDispatcher.this.initWebView(view);
            super.handle(view, data);
        }

        @Override
        protected void dispatchString(WebViewObserver observer, IX5WebViewBase view, String text) {
            observer.onUrlLoaded(text);
        }
    }

    /**
     * Event 7: the title text is read from the "url" key, as for every string event.
     */
    private class TitleHandler extends StringEventHandler {
        @Override
        protected void dispatchString(WebViewObserver observer, IX5WebViewBase view, String text) {
            observer.onTitleChanged(text);
        }
    }

    /**
     * Event 28.
     */
    private class FinishedUrlHandler extends StringEventHandler {
        @Override
        protected void dispatchString(WebViewObserver observer, IX5WebViewBase view, String text) {
            observer.onNavigationFinished(text);
        }
    }

    /**
     * Event 8: both sizes are needed; {"width":320} alone sends nothing.
     */
    private class SizeHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int width = data.optInt("width", -1);
            int height = data.optInt("height", -1);
            if (width != -1 && height != -1) {
                observer.onSizeChanged(width, height);
            }
        }
    }

    /**
     * Event 16: both "time" and "timeTicks" must be present.
     */
    private class TimeHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            long time = data.optLong("time", -1);
            long timeTicks = data.optLong("timeTicks", -1);
            if (time != -1 && timeTicks != -1) {
                observer.onTimeUpdated(time, timeTicks);
            }
        }
    }

    /**
     * Event 10: the position is required, while missing clamp flags default to false.
     */
    private class ScrollHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int scrollX = data.optInt("scrollX", -1);
            int scrollY = data.optInt("scrollY", -1);
            if (scrollX != -1 && scrollY != -1) {
                boolean clampedX = data.optBoolean("clampedX", false);
                boolean clampedY = data.optBoolean("clampedY", false);
                observer.onScrollChanged(scrollX, scrollY, clampedX, clampedY);
            }
        }
    }

    /**
     * Event 18 calls onPageUrlChanged; onPageStarted comes only from dispatchPageStarted.
     */
    private class PageStartedHandler extends StringEventHandler {
        @Override
        protected void dispatchString(WebViewObserver observer, IX5WebViewBase view, String text) {
            observer.onPageUrlChanged(text);
        }
    }

    /**
     * Event 24: the key is "Offset" with a capital O.
     */
    private class OffsetHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int topOffset = data.optInt("Offset", -1);
            if (topOffset != -1) {
                observer.onOffsetChanged(topOffset);
            }
        }
    }

    /**
     * Event 25: there is no missing-key check, so data without "night" still sends false.
     */
    private class NightModeHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            boolean nightMode = data.optBoolean("night", false);
            observer.onNightModeChanged(nightMode);
        }
    }

    /**
     * Event 26: a missing "progress" key sends nothing.
     */
    private class ProgressHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int progress = data.optInt("progress", -1);
            if (progress != -1) {
                observer.onProgressChanged(progress);
            }
        }
    }

    /**
     * Event 27.
     */
    private class ModelHandler extends JsonEventHandler {
        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
            int model = data.optInt("model", -1);
            if (model != -1) {
                observer.onModelChanged(model);
            }
        }
    }

    /**
     * Skips null data so subclasses can read fields without a null check.
     */
    private abstract class JsonEventHandler extends BaseEventHandler {
        @Override
        public void handle(IX5WebViewBase view, JSONObject data) {
            if (data != null) {
                super.handle(view, data);
            }
        }
    }

    /**
     * Sends the "url" string to dispatchString instead of the JSON. Null data, a missing key or
     * {"url":""} sends nothing. dispatchJson is empty because this handle never calls the base
     * loop.
     */
    private abstract class StringEventHandler extends BaseEventHandler {
        @Override
        public void handle(IX5WebViewBase view, JSONObject data) {
            if (data != null) {
                String url = data.optString("url", "");
                if (!TextUtils.isEmpty(url)) {
                    for (WebViewObserver observer : WebViewEventDispatcher.this.observers) {
                        if (view == observer.getWebView()) {
                            dispatchString(observer, view, url);
                        }
                    }
                }
            }
        }

        protected abstract void dispatchString(WebViewObserver observer, IX5WebViewBase view, String text);

        @Override
        protected void dispatchJson(WebViewObserver observer, IX5WebViewBase view, JSONObject data) {
        }
    }
}
