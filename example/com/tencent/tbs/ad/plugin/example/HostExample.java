package com.tencent.tbs.ad.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.host.HostWebView;
import com.tencent.tbs.ad.plugin.jsapi.JsExtensionForMainWebView;
import com.tencent.tbs.ad.plugin.jsapi.TbsJsAdStatsService;
import com.tencent.tbs.ad.plugin.report.AdPageMonitor;
import com.tencent.tbs.ad.plugin.webbridge.AdHelper;
import com.tencent.tbs.ad.plugin.webbridge.AdInfo;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.ad.plugin.webbridge.WebViewObserverAdapter;
import com.tencent.tbs.ad.plugin.webview.adapter.AdWebView;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbscommon.threadpool.BrowserExecutorSupplier;
import com.tencent.tbsmtt.ContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, as the web-view kernel would play it: it loads a page in a main web view, sends
 * the plug-in its events and ads, finishes the ad pages, clicks a link and calls the page's JS
 * objects, printing what comes back at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final WebViewEventDispatcher dispatcher = WebViewEventDispatcher.getInstance();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        app.getSharedPreferences("tbs_public_settings", 0).edit().putBoolean("getSPAAdPageReportEnable", true).commit();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        FrameLayout page = new FrameLayout(activity);
        HostWebView main = new HostWebView(activity);
        page.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(page);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        main.setContentSize(1080, 2400);
        main.setWebViewClientExtension((method, args) -> {
            System.out.println("  kernel got " + method + " " + args);
            return null;
        });

        System.out.println("== events: attach, URL load, title");
        String pageUrl = "https://news.example.com/story?id=1";
        main.loadUrl(pageUrl);
        dispatcher.dispatchEvent(main, 1, null);
        dispatcher.dispatchEvent(main, 6, new JSONObject().put("url", pageUrl));
        dispatcher.dispatchEvent(main, 18, new JSONObject().put("url", "https://news.example.com/story?id=1#part2"));
        JsExtensionForMainWebView js = (JsExtensionForMainWebView) shadowOf(main).getJavascriptInterface(AdInfo.JS_EXTENSION_NAME);
        TbsJsAdStatsService stats = (TbsJsAdStatsService) shadowOf(main).getJavascriptInterface(AdPageMonitor.JS_STATS_SERVICE_NAME);
        System.out.println("  " + AdInfo.JS_EXTENSION_NAME + " on the page: " + (js != null)
                + ", " + AdPageMonitor.JS_STATS_SERVICE_NAME + " on the page: " + (stats != null));

        System.out.println("== an observer of the host's own, and direct dispatch");
        dispatcher.addObserver(new WebViewObserverAdapter(main) {
            @Override
            public boolean shouldInterceptUrl(String url) {
                return url.contains("blocked");
            }

            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                System.out.println("  host observer: fullscreen " + fullscreen);
            }
        });
        dispatcher.dispatchFullscreenChanged(main, true);
        System.out.println("  intercept https://blocked.example.com/: " + dispatcher.dispatchShouldIntercept(main, "https://blocked.example.com/")
                + ", https://news.example.com/: " + dispatcher.dispatchShouldIntercept(main, "https://news.example.com/")
                + ", active ad page: " + dispatcher.hasActiveObserver(main));

        System.out.println("== the page reports an ad exposure through xyzwexyz");
        stats.xyzwexyz("{\"statsEvent\":\"AD_EXPOSURE\",\"url\":\"https://ad.example.com/a\",\"extraInfo\":{\"x\":120,\"y\":640,\"adkey\":\"news_top\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== the page's JS extension answers");
        js.closePersonalizedRecommendations();
        System.out.println("  personalized recommendations for this host: " + js.getPersonalizedRecommendations());
        System.out.println("  manufacturer control: " + js.getManufacturerControl() + ", QB installed: " + js.isQbInstalled());
        js.getStatSession("news");
        BrowserExecutorSupplier.forBackgroundTasks().submit(() -> { }).get();
        System.out.println("  stat session: " + js.getStatSession("news"));
        System.out.println("  visible rect: " + js.getLocalVisibleRect());

        System.out.println("== a bubble ad at the bottom");
        Map<String, Object> bubble = new HashMap<>();
        bubble.put("WEBVIEW", main);
        bubble.put(AdInfo.KEY_AD_URL, "https://ad.example.com/bubble.html");
        bubble.put(AdInfo.KEY_AD_KEY, "bubble_1");
        bubble.put(AdInfo.KEY_AD_FLAGS, 1);
        bubble.put(AdInfo.KEY_AD_HEIGHT, 150);
        bubble.put(AdInfo.KEY_AD_POSITION, 1);
        bubble.put(AdInfo.KEY_FREQUENCY_COUNT, 1);
        System.out.println("  dispatchToAdObserver: " + dispatcher.dispatchToAdObserver(bubble));
        AdWebView bubbleView = (AdWebView) page.getChildAt(1);
        HostWebView bubblePage = (HostWebView) bubbleView.getWebView();
        System.out.println("  ad view loads " + bubblePage.getUrl() + ", visible: " + (bubbleView.getVisibility() == View.VISIBLE));
        bubblePage.setContentSize(1080, 120);
        shadowOf(bubblePage).getWebViewClient().onPageFinished(bubblePage, bubblePage.getUrl());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
        System.out.println("  page finished: visible: " + (bubbleView.getVisibility() == View.VISIBLE)
                + ", at the bottom: " + (lp.gravity == android.view.Gravity.BOTTOM) + ", height: " + lp.height);
        System.out.println("  in frequency control: " + js.isInFrequencyControl() + " (count " + js.getFrequencyControl() + ")");
        System.out.println("  anti-cheat info: " + js.getAntiCheatInfo());

        System.out.println("== a link in the ad is clicked");
        String landing = "https://shop.example.com/item/42";
        boolean consumed = shadowOf(bubblePage).getWebViewClient().shouldOverrideUrlLoading(bubblePage, landing);
        System.out.println("  consumed: " + consumed + ", main view now at " + main.getUrl());
        System.out.println("  jump history: " + new JSONObject(js.getStatSession("news")).get("jumpHistory"));

        System.out.println("== a bottom-splice ad replaces the bubble");
        Map<String, Object> splice = new HashMap<>(bubble);
        splice.put(AdInfo.KEY_AD_TYPE, "Splice");
        splice.put(AdInfo.KEY_AD_URL, "https://ad.example.com/splice.html");
        splice.put(AdInfo.KEY_AD_DATA, "<html><body>Spliced ad</body></html>");
        main.setScale(2f);
        System.out.println("  dispatchToAdObserver: " + dispatcher.dispatchToAdObserver(splice)
                + ", bubble still on the page: " + (bubbleView.getParent() != null));
        AdWebView spliceView = (AdWebView) main.getChildAt(main.getChildCount() - 1);
        HostWebView splicePage = (HostWebView) spliceView.getWebView();
        System.out.println("  inline page loaded with MIME type " + shadowOf(splicePage).getLastLoadDataWithBaseURL().mimeType);
        splicePage.setContentSize(1080, 100);
        shadowOf(splicePage).getWebViewClient().onPageFinished(splicePage, splicePage.getUrl());
        main.setContentSize(1080, 2600);
        dispatcher.dispatchEvent(main, 10, new JSONObject().put("scrollX", 0).put("scrollY", 900));
        android.widget.AbsoluteLayout.LayoutParams alp = (android.widget.AbsoluteLayout.LayoutParams) spliceView.getLayoutParams();
        System.out.println("  after a scroll: visible: " + (spliceView.getVisibility() == View.VISIBLE)
                + ", inside the main view at y=" + alp.y + ", height " + alp.height
                + ", kernel over-scroll: " + ((HostWebView.SettingsExtension) main.getX5WebViewExtension().getSettingsExtension()).getSplicedNativeAdHeight());

        System.out.println("== AdHelper");
        HostWebView created = new HostWebView(app);
        AdHelper.getInstance().onAdWebViewCreated(main, created, 0);
        AdHelper.getInstance().loadUrlInAdWebView(101, "https://ad.example.com/created.html");
        System.out.println("  ad web view 101 at " + AdHelper.getInstance().getAdWebViewUrl(101));
        AdHelper.getInstance().recordErrorPage(-2, "host lookup", "https://down.example.com/");
        System.out.println("  error code cached: " + AdHelper.getInstance().getErrorCode("https://down.example.com/"));
        AdHelper.getInstance().clearErrorPageCache();
        System.out.println("  after clearing: " + AdHelper.getInstance().getErrorCode("https://down.example.com/"));

        System.out.println("== beacon records");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(X5CoreBeaconUploader.TAG)) {
            System.out.println("  " + item.msg);
        }
    }
}
