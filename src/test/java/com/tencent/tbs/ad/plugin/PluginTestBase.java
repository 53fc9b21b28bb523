/*
 * Builds a shown host page before each test and gives the tests short ways to drive the shared
 * event dispatcher and read back what happened. setUpHost registers the application with
 * ContextHolder, then builds an activity whose content is a FrameLayout holding one HostWebView
 * that fills it. The helpers send events and ad params to the static dispatcher D, and read
 * Robolectric shadows for JavaScript interfaces, web view clients and beacon log records. obs adds
 * its proxy to D, and nothing here removes it. After each test, drain waits until the background
 * thread has run out of queued work.
 */
package com.tencent.tbs.ad.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.host.HostWebView;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserver;
import com.tencent.tbs.ad.plugin.webview.adapter.AdWebView;
import com.tencent.tbscommon.threadpool.BrowserExecutorSupplier;
import com.tencent.tbsmtt.ContextHolder;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;

/** The host part: a main view in a FrameLayout of a shown activity, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Read once when the class loads, so every test and helper in the run uses this same
     * dispatcher object.
     */
    protected static final WebViewEventDispatcher D = WebViewEventDispatcher.getInstance();
    protected Context ctx;
    protected FrameLayout frame;
    protected HostWebView main;

    @Before
    public void setUpHost() {
        ctx = RuntimeEnvironment.getApplication();
        // Set before any view is built, so code that reads ContextHolder.getAppContext(), such as
        // the stubbed settings and density getters, sees this test's application.
        ContextHolder.setAppContext(ctx);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        frame = new FrameLayout(c.get());
        main = new HostWebView(c.get());
        // -1 is MATCH_PARENT for both sides, so main is offered the whole frame, and HostWebView's
        // onMeasure takes all of it.
        frame.addView(main, new FrameLayout.LayoutParams(-1, -1));
        c.get().setContentView(frame);
        // Starting, resuming and showing the activity attaches the frame to a window, so views get
        // laid out as on a shown page.
        c.start().resume().visible();
    }

    @After
    public void drain() throws Exception {
        // The background executor has a single thread, so waiting on an empty task returns only
        // after every task queued before it has run. This keeps one test's background work from
        // spilling into the next.
        BrowserExecutorSupplier.forBackgroundTasks().submit(() -> { }).get();
    }

    protected void event(IX5WebViewBase v, int type, String json) throws Exception {
        D.dispatchEvent(v, type, new JSONObject(json));
    }

    protected void attach(IX5WebViewBase v) {
        // Event type 1 with no JSON; ad sends it for main before asking for an ad.
        D.dispatchEvent(v, 1, null);
    }

    /**
     * The object Robolectric recorded for name through addJavascriptInterface.
     */
    protected Object js(HostWebView v, String name) {
        return shadowOf(v).getJavascriptInterface(name);
    }

    protected void idle() {
        // Runs what is queued on the main looper now, including tasks posted through the stubbed
        // main-thread executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected android.content.SharedPreferences.Editor pref(String file) {
        // Mode 0 is MODE_PRIVATE, and the caller must apply or commit the edit. For example,
        // pref("tbs_public_settings").putInt("getOpenLandPageByQbTimeLimit", 1).apply() lowers the
        // value the stub returns.
        return ctx.getSharedPreferences(file, 0).edit();
    }

    protected void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        // After install("com.tencent.mtt"), getInstalledPKGInfo finds the package, so the stubbed
        // TBSIntentUtils starts the intent instead of returning false.
        shadowOf(ctx.getPackageManager()).installPackage(pi);
    }

    /** The beacon stand-in's records so far, one a line. */
    protected String beacon() {
        StringBuilder b = new StringBuilder();
        // Records build up for the whole test, so a test sees every beacon record logged so far,
        // not just the latest one.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("X5CoreBeacon")) {
            b.append(i.msg).append('\n');
        }
        return b.toString();
    }

    /** A host-added observer of v logging each call; its boolean answers are all `answer`. */
    protected WebViewObserver obs(IX5WebViewBase v, List<String> log, boolean answer) {
        WebViewObserver o = (WebViewObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewObserver.class}, (p, m, a) -> {
                    // getWebView and the Object methods are answered here without being logged;
                    // equals is identity, so the proxy behaves as a distinct key in sets and maps.
                    switch (m.getName()) {
                        case "getWebView": return v;
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        case "toString": return "obs";
                        default:
                    }
                    // Logs, for example, "onX[a, b]"; a call with no arguments logs just the
                    // method name, because a is then null.
                    log.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    // Methods that return a primitive boolean get answer; every other method gets
                    // null.
                    return m.getReturnType() == boolean.class ? answer : null;
                });
        D.addObserver(o);
        return o;
    }

    /** Ad params for the main view: a URL, flags 1 and key "K" unless kv says otherwise. */
    protected Map<String, Object> params(Object... kv) {
        // The defaults come first, so a later pair replaces one of them. For example,
        // params(KEY_AD_URL, "0") keeps key "K" and flags 1 but sets the URL to "0".
        Map<String, Object> p = new HashMap<>();
        p.put("WEBVIEW", main);
        p.put(KEY_AD_URL, "http://ad.test/a");
        p.put(KEY_AD_FLAGS, 1);
        p.put(KEY_AD_KEY, "K");
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Attaches the main view, shows an ad through the dispatcher and returns its view. */
    protected AdWebView ad(Object... kv) {
        attach(main);
        // Fails the test at once if the dispatcher reports the ad was not handled.
        org.junit.Assert.assertTrue(D.dispatchToAdObserver(params(kv)));
        AdWebView found = null;
        // Looks only at direct children, frame's first and then main's, so when both hold one the
        // last AdWebView found wins; null if none.
        for (ViewGroup g : new ViewGroup[] {frame, main}) {
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                found = c instanceof AdWebView ? (AdWebView) c : found;
            }
        }
        return found;
    }

    protected HostWebView web(AdWebView a) {
        // Throws ClassCastException if the ad's web view is not a HostWebView.
        return (HostWebView) a.getWebView();
    }

    /** The host's part of an ad page finishing with the given content height. */
    protected void finish(AdWebView a, int height) {
        HostWebView w = web(a);
        // The stub renders nothing, so the content size must be set before the finish callback;
        // otherwise code reading it would see 0 by 0.
        w.setContentSize(300, height);
        // Calls the client the ad gave to HostWebView.setWebViewClient directly, passing the
        // page's current URL.
        shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
    }

    protected boolean click(AdWebView a, String url) {
        // The ad client's answer for url; true means the client took the link.
        return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
    }
}
