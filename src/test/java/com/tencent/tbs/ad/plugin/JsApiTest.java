package com.tencent.tbs.ad.plugin;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.VideoView;

import com.tencent.tbs.ad.plugin.jsapi.JsExtensionForMainWebView;
import com.tencent.tbs.ad.plugin.jsapi.TbsJsAdStatsService;
import com.tencent.tbs.ad.plugin.report.AdPageMonitor;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class JsApiTest extends PluginTestBase {
    private JsExtensionForMainWebView ext() {
        attach(main);
        return (JsExtensionForMainWebView) js(main, JS_EXTENSION_NAME);
    }

    private TbsJsAdStatsService stats() {
        return (TbsJsAdStatsService) js(main, AdPageMonitor.JS_STATS_SERVICE_NAME);
    }

    private static int count(JSONObject s, String list, String name) throws Exception {
        return s.getJSONArray(list).toString().split("\"" + name + "\"", -1).length - 1;
    }

    @Test
    public void personalizedRecommendationsArePerHost() {
        JsExtensionForMainWebView e = ext();
        main.loadUrl("http://a.test/1");
        e.closePersonalizedRecommendations();
        assertFalse(e.getPersonalizedRecommendations());
        main.loadUrl("http://b.test/1");
        assertTrue(e.getPersonalizedRecommendations());
        main.loadUrl("http://a.test/2");
        assertFalse(e.getPersonalizedRecommendations());
        e.openPersonalizedRecommendations();
        assertTrue(e.getPersonalizedRecommendations());
    }

    @Test
    public void frequencyControlEndsAtTheLimit() {
        JsExtensionForMainWebView e = ext();
        D.dispatchToAdObserver(params(KEY_AD_URL, null, KEY_FREQUENCY_COUNT, 3));
        assertEquals(3, e.getFrequencyControl());
        assertFalse(e.isInFrequencyControl());
        pref("tbs_public_settings").putInt("getOpenLandPageByQbTimeLimit", 4).commit();
        assertTrue(e.isInFrequencyControl());
    }

    @Test
    public void antiCheatInfoAndStatSessionCarryTheTouchPoint() throws Exception {
        JsExtensionForMainWebView e = ext();
        D.dispatchToAdObserver(params(KEY_AD_URL, null, KEY_AD_KEY, "K9"));
        main.setContentSize(300, 900);
        stats().xyzwexyz("{\"statsEvent\":\"c\",\"url\":\"u\",\"extraInfo\":{\"x\":10,\"y\":20}}");
        idle();
        JSONObject a = new JSONObject(e.getAntiCheatInfo());
        assertEquals("{\"x\":10,\"y\":20}", a.getString("touchPoint"));
        assertEquals("{\"width\":300,\"height\":900}", a.getString("contentSize"));
        assertEquals("K9", a.getString("adKey"));
        assertEquals(main.getHeight(), a.getInt("height"));
        JSONObject s = new JSONObject(e.getStatSession("ch"));
        assertEquals("ch", s.getString("channel"));
        assertEquals(a.getString("touchPoint"), s.getString("touchPoint"));
        assertEquals(a.getString("contentSize"), s.getString("contentSize"));
    }

    @Test
    public void qbInstalledVideoLandPageAndVisibleRect() throws Exception {
        JsExtensionForMainWebView e = ext();
        assertFalse(e.isQbInstalled());
        install("com.tencent.mtt");
        assertTrue(e.isQbInstalled());
        e.OpenVideoLandPage("http://v.test/1.mp4");
        assertEquals(1, frame.getChildCount());
        idle();
        assertTrue(frame.getChildAt(1) instanceof VideoView);
        JSONObject r = new JSONObject(e.getLocalVisibleRect());
        assertTrue(main.getWidth() > 0);
        assertEquals(main.getWidth(), r.getInt("w"));
        assertEquals(main.getHeight(), r.getInt("h"));
    }

    @Test
    public void statsServiceReportsOneRecordAndType5Detaches() throws Exception {
        attach(main);
        event(main, 6, "{\"url\":\"http://host.test/\"}");
        List<String> log = new ArrayList<>();
        obs(main, log, false);
        TbsJsAdStatsService s = stats();
        s.xyzwexyz("");
        s.xyzwexyz("{bad");
        assertEquals("", beacon());
        s.xyzwexyz("{\"statsEvent\":\"c\",\"url\":\"u\",\"extraInfo\":{\"x\":10,\"y\":20}}");
        s.xyzwexyz("{\"statsEvent\":\"AD_CLOSE\",\"url\":\"https://ads.example.org/p\"}");
        idle();
        String b = beacon();
        assertEquals(2, b.split("\n").length);
        String r = b.split("\n")[1];
        for (String f : new String[] {"event=AD_CLOSE", "pageUrl=https://ads.example.org/p", "hostUrl=http://host.test/"}) {
            assertTrue(r, r.contains(f));
        }
        assertFalse(r, r.contains("extra="));
        assertEquals(10, AdReporter.getInstance().getTouchInfo(main).getJSONObject("touchPoint").getInt("x"));
        ShadowLog.clear();
        s.xyzwexyz("{\"statsEvent\":\"show\",\"url\":\"http://p.test/\",\"extraInfo\":{\"a\":1,\"type\":5,\"adkey\":\"AK\"}}");
        b = beacon();
        assertEquals(1, b.split("\n").length);
        for (String f : new String[] {"event=show", "pageUrl=http://p.test/", "hostUrl=http://host.test/", "extra=a=1;type=5;adkey=AK"}) {
            assertTrue(b, b.contains(f));
        }
        assertEquals(Arrays.asList("onWebViewDetached", "onErrorPageUrl[AK]"), log);
    }

    @Test
    public void statSessionListsInstalledAndDownloadedPackagesOnceAndTheJumpHistory() throws Exception {
        pref("tbs_public_settings").putBoolean("getSPAAdPageReportEnable", true).commit();
        JsExtensionForMainWebView e = ext();
        install("com.example.one");
        Properties c = new Properties();
        c.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File dl = Environment.getExternalStoragePublicDirectory("Download");
        dl.mkdirs();
        Files.copy(Paths.get(c.getProperty("android_resource_apk")), new File(dl, "a.apk").toPath());
        for (int i = 0; i < 2; i++) {
            e.getStatSession("c");
            drain();
        }
        String longUrl = "http://l.test/" + "x".repeat(120) + "?q=1";
        String[] urls = {"http://j.test/0", "http://j.test/1", "http://j.test/0", "file:///f", longUrl};
        for (String u : urls) {
            event(main, u.contains("1") ? 18 : 6, new JSONObject().put("url", u).toString());
        }
        for (int i = 2; i < 8; i++) {
            event(main, 18, "{\"url\":\"http://j.test/" + i + "\"}");
        }
        main.loadUrl("http://src.test/");
        D.dispatchDetached(main);
        JSONObject s = new JSONObject(e.getStatSession("c"));
        assertEquals(1, count(s, "installedPackages", "com.example.one"));
        assertEquals(1, count(s, "downloadedPackages", "com.tencent.tbs.ad.plugin"));
        JSONObject h = s.getJSONObject("jumpHistory");
        assertEquals("http://src.test/", h.getString("jumpFromSource"));
        JSONArray list = h.getJSONArray("history");
        assertEquals(8, list.length());
        assertEquals("http://j.test/1", list.getString(0));
        assertEquals(longUrl.substring(0, longUrl.indexOf('?')), list.getString(1));
        assertEquals("http://j.test/7", list.getString(7));
    }
}
