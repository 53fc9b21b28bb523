/*
 * Checks how the bubble adapter's status moves as its ad info changes. It starts at StatusLoading,
 * and an update whose URL is "0" moves it to StatusClose. While closed, a hidden view that
 * finishes a page keeps StatusClose and stays invisible. An update with the ordinary URL then
 * moves the status to StatusDetect, and the next finished page shows the view.
 */
package com.tencent.tbs.ad.plugin.webview.adapter;

import static com.tencent.tbs.ad.plugin.webbridge.AdInfo.KEY_AD_URL;
import static com.tencent.tbs.ad.plugin.webview.adapter.AdWebViewAdapter.LoadStatus.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tencent.tbs.ad.plugin.PluginTestBase;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.info.AdPageData;

import java.util.Map;

import org.junit.Test;

public class AdapterStatusTest extends PluginTestBase {
    @Test
    public void url0ClosesTheAdAndOnlyANewAdInfoReopensIt() {
        Map<String, Object> p = params();
        AdWebViewAdapter a = new BubbleAdWebViewAdapter(ctx, new AdInfo(p), main,
                new com.tencent.tbs.ad.plugin.webview.AdInfo(main, new AdPageData(p), 100));
        assertEquals(StatusLoading, a.status);
        a.updateAdInfo(new AdInfo(params(KEY_AD_URL, "0")));
        assertEquals(StatusClose, a.status);
        a.hideAdWebView();
        finish(a.getAdWebView(), 60);
        assertEquals(StatusClose, a.status);
        assertEquals(View.INVISIBLE, a.getAdWebView().getVisibility());
        a.updateAdInfo(new AdInfo(p));
        assertEquals(StatusDetect, a.status);
        finish(a.getAdWebView(), 60);
        assertEquals(View.VISIBLE, a.getAdWebView().getVisibility());
    }
}
