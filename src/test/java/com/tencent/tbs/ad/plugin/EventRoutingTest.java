package com.tencent.tbs.ad.plugin;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;
import static org.junit.Assert.*;

import android.widget.FrameLayout;

import com.tencent.smtt.host.HostWebView;
import com.tencent.tbs.ad.plugin.report.AdPageMonitor;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;
import com.tencent.tbs.ad.plugin.util.UiHelper;
import com.tencent.tbs.ad.plugin.webbridge.AdInfo;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserver;
import com.tencent.tbs.ad.plugin.webview.adapter.AdWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class EventRoutingTest extends PluginTestBase {
    private String history(HostWebView v) throws Exception {
        return AdReporter.getInstance().getJumpHistory(v).toJson().getJSONArray("history").toString();
    }

    @Test
    public void attachCreatesStandardObserversOncePerViewBySettings() throws Exception {
        pref("tbs_default_configuration").putBoolean("isQbMode", true).commit();
        pref("tbs_public_settings").putBoolean("getSPAAdPageReportEnable", true).commit();
        attach(main);
        UiHelper.TitleBarProvider qb = UiHelper.getTitleBarProvider();
        attach(main);
        assertSame(qb, UiHelper.getTitleBarProvider());
        assertNotNull(js(main, AdInfo.JS_EXTENSION_NAME));
        assertNotNull(js(main, AdPageMonitor.JS_STATS_SERVICE_NAME));

        pref("tbs_default_configuration").putBoolean("isQbMode", false).commit();
        pref("tbs_public_settings").putBoolean("getSPAAdPageReportEnable", false).commit();
        HostWebView other = new HostWebView(ctx);
        attach(other);
        event(other, 6, "{\"url\":\"http://o.test/\"}");
        assertSame(qb, UiHelper.getTitleBarProvider());
        List<String> log = new ArrayList<>();
        obs(other, log, false);

        event(main, 6, "{\"url\":\"http://m.test/\"}");
        event(main, 24, "{\"Offset\":48}");
        assertEquals(48, qb.getTitleHeight(main));
        assertEquals(0, qb.getTitleHeight(other));
        assertEquals("[\"http:\\/\\/m.test\\/\"]", history(main));
        assertEquals("[]", history(other));
        assertTrue(log.isEmpty());

        pref("tbs_default_configuration").putBoolean("isQbMode", true).commit();
        HostWebView b = new HostWebView(ctx);
        new FrameLayout(ctx).addView(b);
        attach(b);
        event(b, 24, "{\"Offset\":96}");
        UiHelper.TitleBarProvider last = UiHelper.getTitleBarProvider();
        assertNotSame(qb, last);
        assertEquals(Arrays.asList(48, 96, 0), Arrays.asList(last.getTitleHeight(main), last.getTitleHeight(b), last.getTitleHeight(other)));
        AdWebView a = ad(KEY_AD_POSITION, 2, KEY_AD_FLAGS, 2);
        finish(a, 11);
        assertEquals(48, ((FrameLayout.LayoutParams) a.getLayoutParams()).topMargin);
    }

    @Test
    public void scheduledRemovalIsAppliedByReset() throws Exception {
        for (int type : new int[] {4, 5}) {
            List<String> log = new ArrayList<>();
            D.scheduleObserverRemoval(obs(main, log, false));
            event(main, 7, "{\"url\":\"T\"}");
            event(main, type, "{}");
            event(main, 7, "{\"url\":\"U\"}");
            assertEquals(Arrays.asList("onTitleChanged[T]", "onReset"), log);
        }
    }

    @Test
    public void directDispatchAndQueriesReachHostObservers() {
        List<String> a = new ArrayList<>(), b = new ArrayList<>(), c = new ArrayList<>(), x = new ArrayList<>();
        obs(main, a, false);
        obs(main, b, true);
        obs(main, c, true);
        HostWebView other = new HostWebView(ctx);
        obs(other, x, false);
        assertTrue(D.dispatchShouldIntercept(main, "u"));
        assertEquals(1, Collections.frequency(b, "shouldInterceptUrl[u]") + Collections.frequency(c, "shouldInterceptUrl[u]"));
        assertFalse(D.dispatchShouldIntercept(other, "u"));
        assertTrue(D.hasActiveObserver(main));
        assertFalse(D.hasActiveObserver(other));
        assertFalse(D.dispatchKeyEvent(main, 4));
        D.dispatchSnapshot(main, null, true, false, false, 1f, 2f);
        D.dispatchError(main, null, null);
        D.dispatchHttpResponse(main, null, null);
        D.dispatchFullscreenChanged(main, true);
        D.dispatchPageStarted(main, "p");
        D.dispatchDetached(main);
        D.dispatchErrorPageUrl(main, "e");
        assertTrue(a.containsAll(Arrays.asList("onKeyDispatched[4]", "onSnapshotCaptured[null, true, false, false, 1.0, 2.0]",
                "onReceivedError[null, null]", "onReceivedHttpResponse[null, null]", "onFullscreenChanged[true]",
                "onPageStarted[p]", "onWebViewDetached", "onErrorPageUrl[e]")));
        assertTrue(c.contains("onKeyDispatched[4]"));
        assertEquals(Arrays.asList("shouldInterceptUrl[u]", "isAdPageActive"), x);
    }

    @Test
    public void eventsMissingFieldsAreDropped() throws Exception {
        List<String> log = new ArrayList<>();
        obs(main, log, false);
        event(main, 8, "{\"width\":3}");
        event(main, 10, "{\"scrollY\":3}");
        event(main, 16, "{\"time\":1}");
        event(main, 24, "{}");
        event(main, 7, "{\"url\":\"\"}");
        D.dispatchEvent(main, 9, null);
        D.dispatchEvent(main, 99, new JSONObject());
        assertTrue(log.isEmpty());
        event(main, 8, "{\"width\":3,\"height\":4}");
        event(main, 10, "{\"scrollX\":0,\"scrollY\":3,\"clampedY\":true}");
        event(main, 25, "{}");
        assertEquals(Arrays.asList("onSizeChanged[3, 4]", "onScrollChanged[0, 3, false, true]", "onNightModeChanged[false]"), log);
    }
}
