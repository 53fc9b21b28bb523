package com.tencent.tbs.ad.plugin;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.smtt.host.HostWebView;
import com.tencent.tbs.ad.plugin.webbridge.AdHelper;
import com.tencent.tbs.ad.plugin.webview.adapter.AdWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class AdTest extends PluginTestBase {
    private static FrameLayout.LayoutParams lp(View v) {
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void adParamsCreateAnAdThatReplacesTheLastOne() {
        assertFalse(D.dispatchToAdObserver(params()));
        AdWebView first = ad();
        assertEquals("http://ad.test/a", shadowOf(web(first)).getLastLoadedUrl());
        assertFalse(D.dispatchToAdObserver(params(KEY_AD_URL, "")));
        assertEquals(2, frame.getChildCount());
        AdWebView second = ad(KEY_AD_URL, "http://ad.test/b");
        assertNull(first.getParent());
        assertSame(frame, second.getParent());
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void adHelperRegistersAdViewsAndCachesErrors() {
        List<Integer> ids = new ArrayList<>();
        main.setWebViewClientExtension((m, b) -> ids.add("notifyAdWebViewCreated".equals(m) ? b.getInt("webViewId") : -1));
        AdHelper h = AdHelper.getInstance();
        HostWebView a1 = new HostWebView(ctx), a2 = new HostWebView(ctx);
        h.onAdWebViewCreated(main, a1, 0);
        h.onAdWebViewCreated(new HostWebView(ctx), a2, 0);
        h.onAdWebViewCreated(main, a2, 0);
        int id = ids.get(0);
        assertTrue(id > 100);
        assertEquals(Arrays.asList(id, id + 1), ids);
        h.loadUrlInAdWebView(id, "http://x.test/1");
        h.addJsInterfaceInAdWebView(id + 1, "js", "n");
        assertEquals("http://x.test/1", h.getAdWebViewUrl(id));
        assertEquals("js", shadowOf(a2).getJavascriptInterface("n"));
        assertEquals("", h.getAdWebViewUrl(id + 2));
        h.recordErrorPage(404, "nf", "http://e.test/");
        h.recordErrorPage(500, "se", "http://e.test/");
        assertEquals(500, h.getErrorCode("http://e.test/"));
        h.clearErrorPageCache();
        assertEquals(0, h.getErrorCode("http://e.test/"));
    }

    @Test
    public void bubbleShowsAtItsPositionOnceLoaded() {
        AdWebView bottom = ad(KEY_AD_POSITION, 1, KEY_AD_HEIGHT, 100);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        finish(bottom, 80);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(Gravity.BOTTOM, lp(bottom).gravity);
        assertEquals(80, lp(bottom).height);
        assertEquals(0, lp(main).topMargin);
        AdWebView top = ad(KEY_AD_POSITION, 2);
        finish(top, 10);
        assertEquals(View.INVISIBLE, top.getVisibility());
        finish(top, 11);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(Gravity.TOP, lp(top).gravity);
    }

    @Test
    public void inlinePageDataLoadsAndCloseButtonHides() {
        AdWebView a = ad(KEY_AD_DATA, "<b>ad</b>");
        ShadowWebView.LoadDataWithBaseURL d = shadowOf(web(a)).getLastLoadDataWithBaseURL();
        assertEquals(Arrays.asList("http://ad.test/a", "<b>ad</b>", "text/html", "http://ad.test/a"),
                Arrays.asList(d.baseUrl, d.data, d.mimeType, d.historyUrl));
        finish(a, 60);
        assertEquals(View.VISIBLE, a.getVisibility());
        a.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, a.getVisibility());
    }

    @Test
    public void loadErrorsBelow800HideTheAd() {
        AdWebView a = ad();
        finish(a, 60);
        shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), 800, "d", "u");
        assertEquals(View.VISIBLE, a.getVisibility());
        shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), 799, "d", "u");
        assertEquals(View.INVISIBLE, a.getVisibility());
    }

    @Test
    public void topSpliceMovesTheMainViewDown() {
        AdWebView a = ad(KEY_AD_TYPE, "SpliceForQQ", KEY_AD_HEIGHT, 100);
        finish(a, 60);
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(Gravity.TOP, lp(a).gravity);
        assertEquals(60, lp(main).topMargin);
    }

    @Test
    public void bottomSpliceSitsBelowTheContentAndFollowsScrolls() throws Exception {
        main.setContentSize(300, 500);
        main.setScale(2f);
        AdWebView a = ad(KEY_AD_TYPE, "Splice", KEY_AD_HEIGHT, 100);
        assertSame(main, a.getParent());
        assertEquals(View.INVISIBLE, a.getVisibility());
        finish(a, 0);
        assertEquals(View.VISIBLE, a.getVisibility());
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) a.getLayoutParams();
        assertEquals(Arrays.asList(1000, 100), Arrays.asList(p.y, p.height));
        HostWebView.SettingsExtension s = (HostWebView.SettingsExtension) main.getX5WebViewExtension().getSettingsExtension();
        assertEquals(50, s.getSplicedNativeAdHeight());
        main.setContentSize(300, 600);
        event(main, 10, "{\"scrollX\":0,\"scrollY\":9}");
        assertEquals(1200, ((AbsoluteLayout.LayoutParams) a.getLayoutParams()).y);
    }

    @Test
    public void errorPageAdShowsOnlyWhenThePageHasTheFlag() {
        AdWebView a = ad(KEY_AD_KEY, "qb_loadErrorPage");
        finish(a, 60);
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertEquals("(function(){return window.errorpagexyx;})();", shadowOf(main).getLastEvaluatedJavascript());
        ValueCallback<String> cb = shadowOf(main).getLastEvaluatedJavascriptCallback();
        cb.onReceiveValue("null");
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertTrue(beacon().contains("AD_SHOW_1_0_qb_loadErrorPage_noflag"));
        cb.onReceiveValue("\"flag\"");
        assertEquals(View.VISIBLE, a.getVisibility());
    }

    @Test
    public void clicksOpenInTheMainViewAndAreCounted() {
        AdWebView a = ad(KEY_AD_POSITION, 2);
        assertTrue(click(a, "jsbridge://x"));
        assertNull(main.getUrl());
        assertFalse(beacon().contains("CLICK"));
        assertTrue(click(a, "http://land.test/"));
        assertEquals("http://land.test/", main.getUrl());
        String b = beacon();
        for (String f : new String[] {"event=NATIVE_AD_CLICK", "pageUrl=http://land.test/", "extra=mKey=K", "userBehavior AD_CLICK_1_2_K"}) {
            assertTrue(b, b.contains(f));
        }
        assertTrue(click(a, "http://v.test/tbsad.video.advideodetail?id=1"));
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof VideoView);
        assertEquals("http://land.test/", main.getUrl());
    }

    @Test
    public void openMode1OpensInTheBrowserWhenInstalled() {
        AdWebView a = ad(KEY_AD_FLAGS, 4, KEY_AD_OPEN_MODE, 1);
        finish(a, 60);
        assertTrue(click(a, "http://qb.test/1"));
        assertEquals("http://qb.test/1", main.getUrl());
        assertEquals(View.INVISIBLE, a.getVisibility());
        install("com.tencent.mtt");
        assertTrue(click(a, "http://qb.test/2"));
        Intent i = started();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "com.tencent.mtt", "http://qb.test/2"),
                Arrays.asList(i.getAction(), i.getPackage(), i.getDataString()));
        assertEquals("http://qb.test/1", main.getUrl());
        assertTrue(beacon().contains("userBehavior AD_CLICK_4_0_K"));
    }

    private void resolvable(String url, String pkg) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "app";
        r.activityInfo.name = "app.A";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg), r);
    }

    private Intent started() {
        return shadowOf((Application) ctx).getNextStartedActivity();
    }

    @Test
    public void qbSchemesInQbModeAndDeepLinksOpenApps() {
        pref("tbs_default_configuration").putBoolean("isQbMode", true).commit();
        AdWebView a = ad();
        assertTrue(click(a, "qb://home"));
        assertEquals("qb://home", main.getUrl());
        resolvable("qb://tab", "com.tencent.mtt");
        assertTrue(click(a, "qb://tab"));
        assertEquals("com.tencent.mtt", started().getPackage());
        AdWebView q = ad(KEY_AD_FLAGS, 8, KEY_AD_OPEN_MODE, 1);
        resolvable("app://x", null);
        assertTrue(click(q, "app://x"));
        assertEquals("app://x", started().getDataString());
        assertEquals("qb://home", main.getUrl());
    }

    @Test
    public void loadModesWithoutAClientLeaveClicksAlone() {
        assertNull(shadowOf(web(ad(KEY_AD_FLAGS, 4, KEY_AD_OPEN_MODE, 3))).getWebViewClient());
        assertNull(shadowOf(web(ad(KEY_AD_FLAGS, 64))).getWebViewClient());
    }
}
