/*
 * Drives a second, ad-only web view alongside a main X5 web view. It copies an AdInfo into fields,
 * builds the ad view, and binds a web view client that sends ad clicks either to QQ Browser or
 * into the main web view. It loads the ad page and places it as a full-size overlay or as a block
 * spliced into the main view's layout. A LoadStatus value shared by every path gates height
 * polling, first display and refreshes. The constructor that takes an AdInfo fixes the order:
 * apply the info, run the subclass hook, build the close button, then pick the client; once the
 * page finishes, the refresh methods size it and show it.
 */
package com.tencent.tbs.ad.plugin.webview.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.tbs.ad.plugin.AdPartnerHelper;
import com.tencent.tbs.ad.plugin.stat.AdStatistics;
import com.tencent.tbs.ad.plugin.util.AdPrivacyUtil;
import com.tencent.tbs.ad.plugin.util.UiHelper;
import com.tencent.tbs.ad.plugin.info.AdInfo;
import com.tencent.tbs.ad.plugin.info.AdPageData;
import com.tencent.tbs.ad.plugin.webbridge.WebViewEventDispatcher;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.tbs.common.config.DefaultConfigurationManager;
import com.tencent.tbs.common.utils.TBSIntentUtils;
import com.tencent.tbsmtt.base.utils.DeviceUtilsF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Several methods here are empty hooks or return fixed defaults (onInit, preInit, onScrollChanged,
 * onAdLoaded, shouldIntercept, isSpliceEnabled), so a subclass decides scrolling, interception and
 * splice behaviour.
 */
public class AdWebViewAdapter {

    /**
     * This class only gives adType its Unknown default and never reads it.
     */
    public enum AdType {
        Unknown,
        Bubble,
        Splice,
        SpliceForQQ
    }

    /**
     * 主webview
     */
    protected IX5WebViewBase mainWebView;

    protected Context context;

    /**
     * 广告webview
     */
    protected AdWebView adWebView;

    /**
     * Fully qualified because it is a different type from the imported AdInfo; it supplies inline
     * page data, the splice top, the page scale and the ad web view height used by the layout
     * math.
     */
    protected com.tencent.tbs.ad.plugin.webview.AdInfo adModel;

    /**
     * 广告人群
     */
    protected int adFlags = 0;

    /**
     * 广告完整url
     */
    protected String adUrl = null;

    /**
     * 广告统计key
     */
    protected String adKey = null;

    /**
     * 广告来源
     */
    protected String sourceTag = null;

    protected int retryCount = 0;

    protected boolean isInited = false;

    protected boolean isReady = false;

    /**
     * 显示类型，下，上
     */
    protected int position = 0;


    /**
     * The position whose gravity was last applied; refreshTopSpliceAdWebView compares it with
     * position to decide whether to set gravity again.
     */
    protected int lastPosition = 0;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 广告webview高度
     */
    protected int adHeight = 200;
    /**
     * 效果类型
     */
    protected AdType adType = AdType.Unknown;

    /**
     * Only hideAdWebView and onDestroy use it, removing all of its pending callbacks and messages
     * when it is non-null.
     */
    protected Handler handler = null;
    /**
     * initBubbleAdWebView only ever sets it to true, when the configuration reports portrait.
     */
    protected boolean isPortrait = false;

    /**
     * 定义广告加载情况
     */
    protected enum LoadStatus {
        /**
         * Declaration order matters: scheduleHeightUpdate uses compareTo(StatusLoaded) >= 0, so
         * Loaded, Show, Hide and Close all count as loaded, and reordering the constants would
         * change that check.
         */
        StatusNone,
        StatusDetect,
        StatusLoading,
        StatusLoaded,
        StatusShow,   // 加载并展现的广告
        StatusHide,
        /**
         * Sticky: setStatus ignores every move out of it except to StatusDetect.
         */
        StatusClose,
    }

    /**
     * 广告展现状况
     */
    private int spliceWidth = 0;
    /**
     * spliceY, spliceWidth and spliceHeight hold the last bottom-splice geometry in pixels, so
     * refreshBottomSpliceAdWebView can skip a layout pass when nothing changed.
     */
    private int spliceY = 0;
    private int spliceHeight = 0;
    /**
     * Last applied height in pixels, shared by the top-margin path and the bottom-splice path;
     * hideAdWebView sets it to 0 to force the next refresh to re-apply.
     */
    private int currentHeight = 0;
    /**
     * 打开方式
     */
    private int loadMode = 0;

    /**
     * Set to StatusNone only by the constructor that takes an AdInfo; the shorter constructor
     * leaves it null.
     */
    protected LoadStatus status; // 广告加载执行状况

    /**
     * Besides flagging the view, an error blocks the JS height query, blocks the first show in
     * refreshTopSpliceAdWebView and zeroes the height given to setMaxOverScrollY; passing false
     * only clears the flag.
     */
    private void setErrorState(boolean isError) {
        adWebView.setError(isError);
        if (isError) {  // 加载出错后需要隐藏广告页面及广告占位的webview拼接网页
            if (status == LoadStatus.StatusShow) {  // 展现的广告
                hideAdWebView();
            }
        }
    }

    /**
     * Wraps the default client through X5ProxyWebViewClient and holds the adapter weakly, so the
     * client does not keep the adapter alive; each callback does nothing, or returns false, once
     * the adapter is gone.
     */
    protected static class AdWebViewClient extends X5ProxyWebViewClient {
        private WeakReference<AdWebViewAdapter> adapterRef;
        private boolean openInQb = false;

        AdWebViewClient(IX5WebViewClient webViewClient, AdWebViewAdapter adapter, boolean isOpenInQb) {
            super(webViewClient);
            adapterRef = new WeakReference<>(adapter);
            openInQb = isOpenInQb;
        }

        @Override
        public void onPageFinished(IX5WebViewBase x5WebView, String url) {
            AdWebViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // The finished flag and StatusLoaded are both conditions of the first-show check in
            // refreshTopSpliceAdWebView; the height query is posted 5000 ms later and is
            // re-checked against status when it runs.
            adapter.adWebView.setPageFinished(true);
            adapter.setStatus(LoadStatus.StatusLoaded);
            String info = "onPageFinished " + url;
            adapter.scheduleHeightUpdate(5000);
            adapter.onAdLoaded();
            AdStatistics.getInstance().report("AD_PAGE_FINISHED", url, adapter.mainWebView.getUrl());
        }

        @Override
        public void onPageStarted(IX5WebViewBase x5WebView, String url, Bitmap bitmap) {
            AdWebViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // A new navigation clears both flags, so a page that failed earlier can still be shown
            // once this load finishes.
            adapter.adWebView.setPageFinished(false);
            adapter.adWebView.setError(false);
            AdStatistics.getInstance().report("AD_PAGE_STARTED", url, adapter.mainWebView.getUrl());
        }

        @Override
        public void onReceivedError(IX5WebViewBase x5WebView, int errorCode, String description, String failingUrl) {
            AdWebViewAdapter adapter = adapterRef.get();
            if (adapter== null) {
                return;
            }
            // Only codes below 800 count: a negative code or 404 marks the ad as failed and hides
            // it if it is shown, while 800 and above are ignored.
            if (errorCode < 800) {
                String message = "AdWebViewAdapter--onReceivedError() errorCode:" + errorCode;
                adapter.setErrorState(true);
            }
        }

        /**
         * Every standard HTTP status code is below 800, so any reported HTTP error, such as 404 or
         * 500, puts the ad into the error state.
         */
        public void onReceivedHttpError(IX5WebViewBase x5WebView, WebResourceRequest request, WebResourceResponse response) {
            AdWebViewAdapter adapter = adapterRef.get();
            if (adapter== null) {
                return;
            }
            if (response.getStatusCode() < 800) {
                String message = "AdWebViewAdapter--onReceivedHttpError() errorCode:" + response.getStatusCode();
                adapter.setErrorState(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(IX5WebViewBase x5WebView, WebResourceRequest request) {
            // Both shouldOverrideUrlLoading overloads route through the string form, so old and
            // new WebView callback paths handle clicks the same way.
            return this.shouldOverrideUrlLoading(x5WebView, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(IX5WebViewBase x5WebView, String url) {
            // Returns true when the adapter handled the URL itself, so the ad view does not
            // navigate; false lets the ad view load it normally.
            AdWebViewAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return false;
            }
            if (openInQb) { // 如果是专门处理在qb里面打开的场景
                return adapter.overrideUrlInQB(x5WebView, url);
            } else {
                return adapter.overrideUrlInMainWebView(x5WebView, url);
            }
        }
    }

    /**
     * Only stores the collaborators: it applies no AdInfo, sets no status and builds no close
     * button or web view client.
     */
    public AdWebViewAdapter(Context context, IX5WebViewBase mainWebView, com.tencent.tbs.ad.plugin.webview.AdInfo adModel) {
        this.mainWebView = mainWebView;
        this.context = context;
        this.adWebView = new AdWebView(context, this);
        this.adModel = adModel;
    }

    public AdWebViewAdapter(Context context, AdInfo adInfo, IX5WebViewBase mainWebView, com.tencent.tbs.ad.plugin.webview.AdInfo adModel) {
        this.mainWebView = mainWebView;
        this.context = context;
        this.adWebView = new AdWebView(context, this);
        this.adModel = adModel;
        // applyAdInfo must come first because initLayout and initLoadMode read adFlags, position
        // and loadMode. onInit runs inside this constructor, before any subclass field
        // initialisers have run.
        this.status = LoadStatus.StatusNone;

        this.applyAdInfo(adInfo);
        this.onInit();
        this.initLayout();
        this.initLoadMode();
    }

    private void applyLayoutParams(FrameLayout.LayoutParams alparams) {
        // In QB mode with a title bar provider, the top margin equals the title bar height, so the
        // ad starts below the bar instead of under it.
        if (DefaultConfigurationManager.getInstance().isQbMode() && UiHelper.getTitleBarProvider() != null) {
            alparams.topMargin = UiHelper.getTitleBarProvider().getTitleHeight(this.mainWebView);
        }

        adWebView.setLayoutParams(alparams);
        refreshCloseButton();
    }

    // 如果是专门处理在qb里面打开的场景
    private boolean overrideUrlInQB(IX5WebViewBase x5WebView, String url) {
        String pkgName = context.getApplicationInfo().packageName;
        // The two zero points are passed to the browser-opening helper; when it reports failure, a
        // deep link is opened through the system and any other URL is loaded in the main web view.
        boolean result = TBSIntentUtils.openUrlInQQBrowserWithReport(this.context,
                url, "ad", pkgName, sourceTag,
                new Point(0,0), new Point(0,0));
        if (!result) {
            if (AdPrivacyUtil.isDeepLink(url)) {
                String info = "openDeepLink ret:" + AdPrivacyUtil.openDeepLink(x5WebView.getView().getContext(), url);
            } else {
                mainWebView.loadUrl(url);
            }
        }
        // Whatever the route, the ad is hidden and the click is counted, and true is returned, so
        // the ad view itself never navigates.
        hideAdWebView();
        X5CoreBeaconUploader.getInstance(this.context).userBehaviorStatistics(AdPrivacyUtil.getClickStatKey(adFlags, position) + adKey);

        String info = "AdWebViewAdapter--initWebViewClientOpenedInQB()--shouldOverrideUrlLoading  url= " + url + ", statKey = " + AdPrivacyUtil.getClickStatKey(adFlags, position) + adKey;
        return true;
    }

    private void applyAdInfo(AdInfo info) {
        adFlags = info.getFlags();
        // adUrl holds the built form, so the "0" check in updateAdInfo compares buildAdUrl's
        // result and not the raw URL.
        adUrl = AdPrivacyUtil.buildAdUrl(info.getUrl());
        adKey = info.getKey();
        adHeight = info.getHeight();
        position = info.getPosition();
        loadMode = info.getOpenMode();
    }

    /**
     * Called from the constructor before the layout and client are set up; a subclass override
     * cannot rely on its own field initialisers yet.
     */
    protected void onInit() {
    }

    private boolean overrideUrlInMainWebView(IX5WebViewBase x5WebView, String url) {
        String info = "shouldOverrideUrlLoading 2 " + url;
        // A null URL returns false so the ad view handles it; nothing is counted.
        if (url == null) {
            return false;
        }

        // Bridge URLs are consumed silently: they neither navigate nor count as ad clicks.
        if (url.startsWith("jsbridge")) {
            return true;
        }

        // 记录广告点击操作
        AdStatistics.getInstance().reportWithExtra("NATIVE_AD_CLICK",
                url, mainWebView.getUrl(), "mKey="+adKey);

        X5CoreBeaconUploader.getInstance(this.context).userBehaviorStatistics(
                AdPrivacyUtil.getClickStatKey(adFlags, position) + adKey);

        // Browser schemes are tried only in QB mode, and a failed openQbScheme falls through to
        // the later checks.
        if (DefaultConfigurationManager.getInstance().isQbMode() &&
                (url.startsWith("mttbrowser://") || url.startsWith("qb://"))) {
            if (AdPrivacyUtil.openQbScheme(this.context, url)) {
                return true;
            }
        }
        // If the partner video view cannot open and the URL is not a deep link, control falls
        // through to loading the URL in the main web view.
        if (url.contains("tbsad.video.advideodetail")
                || url.contains("qb://video/advideodetail")) { // 打开全屏播放器
            if (AdPartnerHelper.openVideoDetail(context, url,
                    (ViewGroup)mainWebView.getView().getParent()) != null) {
                return true;
            }
            if (AdPrivacyUtil.isDeepLink(url)) {
                String info1 = "openDeepLink ret:" + AdPrivacyUtil.openDeepLink(context, url);
                return true;
            }
        }
        // The dispatcher is told about the main web view before its page is replaced by the ad
        // URL.
        WebViewEventDispatcher.getInstance().dispatchDetached(mainWebView);
        this.mainWebView.loadUrl(url);
        String info2 = "AdWebViewAdapter--initWebViewClientOpenedInMainWebView()--shouldOverrideUrlLoading  url= " + url + ", statKey = " + AdPrivacyUtil.getClickStatKey(adFlags, position) + adKey;
        return true;
    }

    private void setupCloseButton(final int adFlags) {
        // refreshCloseButton creates closeButton on its first call, so it must run before the
        // listener is attached or closeButton would still be null.
        refreshCloseButton();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only hides the ad, leaving status at StatusHide rather than StatusClose.
                hideAdWebView();
            }
        });
    }

    private void setTopMargin(int top) {
        // Assumes the main view sits in a FrameLayout; BOTTOM gravity keeps it anchored to the
        // parent's bottom while the margin pushes its top down, e.g. a 240 px margin for a 240 px
        // ad.
        View target = mainWebView.getView();
        FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) target.getLayoutParams();
        String info = "set mMainWebView LayoutParams top margin:" + top
                + " old:" + frameLp.topMargin;
        frameLp.gravity = Gravity.BOTTOM;
        frameLp.topMargin = top;
        target.setLayoutParams(frameLp);
    }

    private void updateWebViewTop(int top) {
        // The margin is applied only while a top splice is shown (a bubble floats over the page),
        // and only when it changes, so repeated refreshes avoid extra layout passes. hideAdWebView
        // resets currentHeight to 0, so the next show re-applies it.
        if (status == LoadStatus.StatusShow && isSpliceEnabled()) {
            if (currentHeight != top) {
                currentHeight = top;
                setTopMargin(top);
            }
        }
    }

    private void scheduleHeightUpdate(int delay) {
        // No-op if the ad view or its content view is not there yet, because the callback needs a
        // view to post on.
        if (adWebView == null || adWebView.getContentView() == null) {
            return;
        }
        adWebView.getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted: a hidden ad still gets
                // the query, while a closed or failed one does not.
                if (null != adWebView && status != LoadStatus.StatusClose
                        && status.compareTo(LoadStatus.StatusLoaded) >= 0) {
                    if (!adWebView.hasError()) {
                        // Hands the page's body height to the page script's
                        // bubbleAdJs.setWvHeight.
                        adWebView.loadUrl("javascript:bubbleAdJs.setWvHeight(document.body.clientHeight)");
                    }
                }
            }
        }, delay);
    }

    private void initLayout() {
        // preInit runs before the close button is built and added to the ad view.
        preInit();
        setupCloseButton(adFlags);
    }

    // 根据广告人群及打开方式初始化WebViewClient
    private void initLoadMode() {
        // Flags 1, 2 and 32 always open clicks in the main view; 4, 8, 132 and 136 use QB when
        // loadMode is 1 and the main view when it is 0 or 2; any other flag or mode binds no
        // client here.
        switch (adFlags) {
            case 1:
            case 2:
            case 32:
                bindMainClient();
                break;
            case 4:
            case 8:
            case 132:
            case 136:
                if (loadMode == 1) { // 只在QB中打开
                    bindQBClient();
                } else if (loadMode == 2 || loadMode == 0) { // 也在内核原生打开
                    bindMainClient();
                }
                break;
            default:
                break;
        }
    }

    // 点击链接在主webview中打开
    protected void bindMainClient() {
        // Protected, so a subclass can rebind the main-view client; both bind methods wrap the
        // same default client and differ only in the openInQb flag.
        IX5WebViewClient webViewClient = AdPrivacyUtil.getDefaultWebViewClient();
        AdWebViewClient mainClient = new AdWebViewClient(webViewClient, this, false);
        this.adWebView.setWebViewClient(mainClient);
    }

    /**
     * 初始化在QB中打开普通网页模式的webviewclient回调
     */
    private void bindQBClient() {
        IX5WebViewClient webViewClient = AdPrivacyUtil.getDefaultWebViewClient();
        AdWebViewClient qbClient = new AdWebViewClient(webViewClient, this, true);
        this.adWebView.setWebViewClient(qbClient);
    }

    // 按广告webview缩放比例布置关闭按钮
    private void updateCloseButtonPos() {
        // The scale is truncated to an int before sizing, so a scale of 2.6 gives a 60 by 60 px
        // button and any scale below 1 gives a zero-sized one.
        int scale = (int) adWebView.getScale();
        int y = 0 * scale;
        int x = mainWebView.getView().getWidth() - scale * 30 - y;
        x = Math.max(x, 0);
        int closeButtonW = scale * 30;
        // The button is created and added to the ad view once; later calls only replace its layout
        // params, keeping it pinned to the right edge.
        if (null == closeButton) {
            closeButton = new ImageView(context);
            Drawable closeButtonDrawable = AdPrivacyUtil.getDrawable("x5_close_ad_x");
            AdPrivacyUtil.setImageDrawable(closeButton, closeButtonDrawable);

            adWebView.addView(closeButton);
            FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(closeButtonW, closeButtonW);
            blp.gravity = Gravity.RIGHT;
            closeButton.setLayoutParams(blp);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(closeButtonW, closeButtonW);
            blp.gravity = Gravity.RIGHT;
            closeButton.setLayoutParams(blp);
        }
        String info = "AdWebViewAdapter--initCloseBtPos() x = " + x + ", y = " + y;
    }

    public void updateAdInfo(AdInfo info) {
        // Reloads nothing and keeps the current web view client, so a changed URL or open mode
        // takes effect only through a later loadAdUrl or bind call.
        applyAdInfo(info);

        setStatus(LoadStatus.StatusDetect);
        // Moving to StatusDetect first is the only way out of StatusClose. An adUrl of "0"
        // then closes the ad.
        if ("0".equals(adUrl)) {
            setStatus(LoadStatus.StatusClose);
        }
        // Clearing the finished flag makes the first-show check wait for the next page to finish.
        adWebView.setPageFinished(false);
    }

    protected void setStatus(LoadStatus nextStatus) {
        // Traces: Loaded to Loaded is a no-op, Close to Loaded is dropped, Close to Detect is
        // accepted, and Hide to Show is accepted.
        if (status == nextStatus) {
            return;
        }
        if (status == LoadStatus.StatusClose && nextStatus != LoadStatus.StatusDetect) {
            return;
        }
        status = nextStatus;
    }

    public void addJsInterface(Object jsi, String alias) {
        // Does nothing when the ad view or its inner web view is missing, so interfaces added too
        // early are dropped.
        if (adWebView != null && adWebView.getWebView() != null) {
            adWebView.getWebView().addJavascriptInterface(jsi, alias);
        }
    }

    public void setVisible(boolean isVisible) {
        // Calls straight into the show and hide paths, so the error-page check and status changes
        // apply here too.
        if (isVisible) {
            showAdWebView();
        } else {
            hideAdWebView();
        }
    }

    public AdWebView getAdWebView() {
        return adWebView;
    }

    public void onScrollChanged(int scrollY) {

    }


    protected void loadAdUrl() {
        AdPageData pageData = adModel.getPageData();
        // Inline page data is preferred over fetching adUrl; adUrl serves as both base and history
        // URL, so relative links still resolve against the ad address.
        if (pageData != null && !TextUtils.isEmpty(pageData.getData())) {
            String mimeType = pageData.getMimeType();
            String encoding = pageData.getEncoding();
            // A missing MIME type defaults to text/html; a null encoding is passed on unchanged.
            if (mimeType == null) {
                mimeType = "text/html";
            }

            String info = "load ad webView with data type:" + mimeType + " code:" + encoding;
            adWebView.loadDataWithBaseURL(adUrl, pageData.getData(), mimeType, encoding, adUrl);
            adWebView.setMainUrl(mainWebView.getUrl());
            String info2 = "loadUrl: url=" + mainWebView.getUrl() + " adurl=" + adUrl;

            AdStatistics.getInstance().report("AD_PAGE_LOADED", adUrl, mainWebView.getUrl());
        } else {
            adWebView.loadUrl(adUrl);
            adWebView.setMainUrl(mainWebView.getUrl());
            String info = "loadUrl url=" + mainWebView.getUrl() + " adurl=" + adUrl;
            AdStatistics.getInstance().report("AD_PAGE_LOADED", adUrl, mainWebView.getUrl());
        }
        // Set after the load call; if status is StatusClose it stays closed.
        setStatus(LoadStatus.StatusLoading);
    }

    protected void setOrientationPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
        String info = "AdWebViewAdapter--setOrientationPortrait()--Configuration = " + isPortrait;
    }

    public void preInit() {

    }

    public void setAdInteractive(boolean interactive) {
        if (null != adWebView) {
            adWebView.setInteractive(interactive);
        }
    }

    public boolean shouldIntercept(int flags) {
        return false;
    }

    /**
     * 初始化浮层广告webview
     */
    protected void initBubbleAdWebView() {
        adWebView.setBubbleMode(true);
        adWebView.setSpliceMode(false);
        adWebView.setBackgroundColor(Color.TRANSPARENT);

        // When the view is attached below, addView's params replace these, so the gravity chosen
        // there is what takes effect.
        FrameLayout.LayoutParams alparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        alparams.gravity = Gravity.LEFT | Gravity.TOP;
        alparams.leftMargin = 0;
        alparams.topMargin = 0;
        adWebView.setLayoutParams(alparams);
        adWebView.setFocusableInTouchMode(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Position 1 anchors to the bottom and 2 to the top, and splice mode also forces top; any
        // other position keeps the default gravity.
        if (position == 1) { // 位于下
            params.gravity = Gravity.BOTTOM;
        } else if (position == 2 || isSpliceEnabled()) { // 位于上
            params.gravity = Gravity.TOP;
        }
        // The ad view is attached only when the main view's parent is a FrameLayout; otherwise it
        // stays detached.
        if (mainWebView.getView().getParent() instanceof FrameLayout) {
            ((FrameLayout)mainWebView.getView().getParent()).addView(adWebView, params);
        }
        // Starts hidden; the refresh path shows it once the page has loaded.
        adWebView.setVisibility(View.INVISIBLE);

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientationPortrait(true);
        }
        // Recording the current position means refreshTopSpliceAdWebView regravitates only when
        // the position later changes.
        lastPosition = position;
    }

    public void onBitmapReady(Bitmap defaultVideoPoster, boolean isNotify, boolean needAdCover, boolean isClear, float x, float y) {
    }

    public void setAdScrollable(boolean scrollable) {
        if (null != adWebView) {
            adWebView.setScrollable(scrollable);
        }
    }

    public void setAdFocusable(boolean focusable) {
        if (null != adWebView) {
            adWebView.setFocusEnabled(focusable);
        }
    }

    /**
     * Returning true, as a subclass would, enables the top-margin push in updateWebViewTop and top
     * gravity in bubble mode.
     */
    protected boolean isSpliceEnabled() {
        return false;
    }

    protected int getClampedHeight() {
        // Takes the smaller of the model height and the content height; e.g. 400 and 250 give 250
        // and schedule a height query in 10 ms. A content height of 0 gives 0, which the top
        // refresh treats as no height change.
        int clampedHeight = adModel.getAdWebViewHeight();

        if (clampedHeight > adWebView.getContentHeight()) {
            clampedHeight = adWebView.getContentHeight();
            //高度超出内容高度时，稍后重新获取网页高度
            scheduleHeightUpdate(10);
        }

        return clampedHeight;
    }

    protected void initSpliceAdWebView() {
        adWebView.setSpliceMode(true);
        adWebView.setBubbleMode(false);
        // Scaled into view pixels, e.g. a splice top of 120 at scale 2.5 places the ad at y = 300
        // inside the main view.
        int newADWebViewY = (int)(adModel.getSpliceTop() * adModel.getScale());//距离td的高度
        int newADWebViewW = mainWebView.getView().getWidth();

        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(mainWebView.getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, 0, newADWebViewY);
        //拼接网页的高度需要根据scale放大
        int heightX5WebViewAD = (int) (adWebView.getContentHeight() * adWebView.getScale());
        String info2 = "AdWebViewAdapter--initSpliceAdWebView()--AD_TYPE_SPLICE. newADWebViewW = " + newADWebViewW + ", newADWebViewY = " + newADWebViewY + ", heightX5WebViewAD = " + heightX5WebViewAD;

        ((ViewGroup)mainWebView.getView()).addView(adWebView, lp); //拼接广告插入主view，此处为absoluteLayout

        spliceY = newADWebViewY;
        spliceWidth = newADWebViewW;
        spliceHeight = (int) (adWebView.getContentHeight() * adWebView.getScale());//拼接广告网页放大后的高度

        // Binding makes the spliced page and the main page share scroll state.
        adWebView.bindMainWebView(mainWebView);//绑定拼接网页和td的滚动状态

        adWebView.setFocusableInTouchMode(true);
        setMaxOverScrollY(heightX5WebViewAD);
        adWebView.setVisibility(View.INVISIBLE);// 初始化时隐藏AD框

    }

    protected void setMaxOverScrollY(int adHeight) {
        // A failed ad gets no extra overscroll room.
        if (this.adWebView.hasError()) {
            adHeight = 0;
        }

        // Converted with the device density and model scale, e.g. density 3, height 600 and scale
        // 2 give 900.
        adHeight = (int) (DeviceUtilsF.getDensity() * adHeight / adModel.getScale());
        String info = "setMainX5WebviewMaxOverScrollY:" + adHeight;

        try {
            // The setter is looked up by reflection on the settings extension's runtime class; any
            // Throwable is swallowed, leaving the main view's overscroll unchanged.
            IX5WebSettingsExtension settingsExtension = this.mainWebView.getX5WebViewExtension().getSettingsExtension();
            if (settingsExtension != null) {
                Class<?> settingsClass = Class.forName(settingsExtension.getClass().getName());
                Method setSplicedNativeAdHeight = settingsClass.getMethod("setSplicedNativeAdHeight", Integer.TYPE);
                if (setSplicedNativeAdHeight != null) {
                    setSplicedNativeAdHeight.setAccessible(true);
                    setSplicedNativeAdHeight.invoke(settingsExtension, adHeight);
                }
            }
        } catch (Throwable t) {
            String info2 = "setMainX5WebviewMaxOverScrollY error:" + t.toString();
        }
    }

    protected void refreshCloseButton() {
        // Protected, so subclasses can change where the close button goes; applyLayoutParams and
        // the bottom refresh call it after each relayout.
        updateCloseButtonPos();
    }

    public Rect getCloseButtonRect() {
        // Coordinates are relative to the button's parent, the ad view; an empty rect comes back
        // when there is no button or reading it throws.
        Rect rect;
        if (closeButton == null) {
            rect = new Rect();
        } else {
            try {
                rect = new Rect(closeButton.getLeft(), closeButton.getTop(), closeButton.getRight(), closeButton.getBottom());
            } catch (Exception e) {
                rect = new Rect();
            }
        }
        return rect;
    }

    /**
     * Hook run from onPageFinished after the status becomes Loaded and the height query is posted.
     */
    public void onAdLoaded() {

    }

    protected void refreshBottomSpliceAdWebView() {
        if (status == LoadStatus.StatusClose) {
            return;
        }

        int newADWebViewY = (int)(adModel.getSpliceTop() * adModel.getScale());
        int newADWebViewW = mainWebView.getView().getWidth();

        // The content height is tracked for change detection, but the layout height comes from the
        // model height times scale.
        int newADWebViewH = (int)(adWebView.getContentHeight() * adWebView.getScale());
        String info = "refreshBottomSpliceAdWebView newADWebViewH:" + newADWebViewH + " AdWebViewHeight:" + adModel.getAdWebViewHeight();
        int heightX5WebViewAD = (int)(adModel.getAdWebViewHeight() * adWebView.getScale());
        //底部拼接广告滚动到原始页面，此时需要将广告页收起
        if (heightX5WebViewAD < 0) {
            hideAdWebView();
            setStatus(LoadStatus.StatusClose);
        } else if (heightX5WebViewAD != 0
                && (spliceY != newADWebViewY || spliceWidth != newADWebViewW
                || spliceHeight != newADWebViewH || currentHeight != heightX5WebViewAD)) { //若发生变化也需刷新
            // A zero height skips the layout. Otherwise, e.g. a model height of 200 at scale 2.5
            // gives 500 px, and since hiding zeroes currentHeight the next refresh lays it out
            // again.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(newADWebViewW, heightX5WebViewAD, 0, newADWebViewY);
            adWebView.setLayoutParams(lp);
            adWebView.requestLayout();
            spliceY = newADWebViewY;
            spliceWidth = newADWebViewW;
            spliceHeight = newADWebViewH;
            currentHeight = heightX5WebViewAD;
            refreshCloseButton();
            setMaxOverScrollY(heightX5WebViewAD);

            String info2 = "AdWebViewAdapter--refreshAdWebview()--AD_TYPE_SPLICE. mADWebViewW = " + newADWebViewW + ", newADWebViewH = " + newADWebViewH + ", newADWebViewY = " + newADWebViewY + ", al.height= " + lp.height + ", heightX5WebViewAD = " + heightX5WebViewAD + ", mAdWebView.getScale() = " + adWebView.getScale();
        }
    }

    protected void refreshTopSpliceAdWebView() {
        if (this.status == LoadStatus.StatusClose) {
            return;
        }

        // Reuses the ad view's current params, so it expects the FrameLayout params set by the
        // bubble setup.
        FrameLayout.LayoutParams alparams = (FrameLayout.LayoutParams) adWebView.getLayoutParams();
        int newADWebViewWidth = mainWebView.getView().getWidth();
        int newADWebViewHeight = getClampedHeight();
        //拼接网页内容高度按scale放大后的展示高度
        int heightX5WebViewAD = (int) (newADWebViewHeight * adWebView.getScale());
        boolean layoutChanged = false;
        // A negative height closes the ad, as in the bottom refresh.
        if (heightX5WebViewAD < 0) {
            hideAdWebView();
            setStatus(LoadStatus.StatusClose);
        } else {

            adWebView.setOriginalHeight(newADWebViewHeight);//拼接网页原始高度

            // layoutChanged marks any change, so the layout params are re-applied once per refresh,
            // not once per field.
            if (newADWebViewWidth != alparams.width) {
                layoutChanged = true;
                alparams.width = newADWebViewWidth;//拼接网页宽度与X5相同
            }
            if (heightX5WebViewAD != 0 && heightX5WebViewAD != alparams.height) {
                layoutChanged = true;
                alparams.height = heightX5WebViewAD;//拼接网页高度

            }

            if (lastPosition != position) {

                // A position other than 1 or 2 leaves gravity unchanged but still counts as a
                // change and records the new position.
                if (position == 1) { // 位于下
                    alparams.gravity = Gravity.BOTTOM;
                } else if (position == 2) { // 位于上
                    alparams.gravity = Gravity.TOP;
                }
                layoutChanged = true;
                lastPosition = position;
            }

            if (layoutChanged) {
                String info2 = "AdWebViewAdapter--refreshTopSpliceAdWebview()--AD_TYPE_SPLICE_TOP. newADWebViewWidth = " + newADWebViewWidth + ", alparams.width2 = " + alparams.width + ", newADWebViewHeight2 = " + heightX5WebViewAD + ", alparams.height = " + alparams.height;

                applyLayoutParams(alparams);
            }
            //首次显示广告
            if (status == LoadStatus.StatusLoaded && !adWebView.hasError() &&
                    adWebView.isPageFinished() && heightX5WebViewAD > 10) {
                showAdWebView();
            }
            // Runs after the show call, so updateWebViewTop sees StatusShow when the ad has just
            // appeared.
            updateWebViewTop(heightX5WebViewAD);
        }
    }

    /**
     * 广告展现
     */
    protected boolean showAdWebView() {
        boolean succ = false;
        // Acts only when the view is not already visible and returns true whenever it does so,
        // even if the error-page check later hides the ad again.
        if (adWebView != null && adWebView.getVisibility() != View.VISIBLE) {
            setStatus(LoadStatus.StatusShow);

            // For this key, visibility waits for the script check on the main page instead of
            // switching on at once.
            if ("qb_loadErrorPage".equals(adKey)) { // 若是在网络异常页签校验的文本打开
                checkErrorPage();
            } else {
                adWebView.setVisibility(View.VISIBLE);
            }

            succ = true;
        }
        return succ;
    }

    public boolean hideAdWebView() {
        // Clearing the finished flag means refreshTopSpliceAdWebView will not re-show the ad
        // until a new load finishes.
        setStatus(LoadStatus.StatusHide);
        currentHeight = 0;
        // Runs before the null check below, so it relies on adWebView being non-null.
        adWebView.setPageFinished(false);
        boolean succ = false;
        // Returns true only when the view actually changes to INVISIBLE; pending handler work is
        // dropped only in that case.
        if (adWebView != null && adWebView.getVisibility() != View.INVISIBLE) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            adWebView.setVisibility(View.INVISIBLE);
            succ = true;
        }
        return succ;
    }

    public void onDestroy() {
        // Clears pending handler work before the ad view is destroyed; the field still references
        // the destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adWebView != null) {
            adWebView.destroy();
        }
    }

    /**
     * 网络异常页签检查页签是否存在
     */
    private void checkErrorPage() {
        // The script reads window.errorpagexyx from the main page, not the ad page; the callback
        // gets the result as a JSON-encoded string.
        AdPrivacyUtil.evaluateJavascript(mainWebView, null, "javascript:(function(){return window.errorpagexyx;})();",
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String info = "onReceiveValue: errorpagexyx=" + value;
                // Matches case-insensitively against the quoted form of the string flag; any other
                // value, including null, hides the ad and records a statistic ending in _noflag.
                if (!("\"flag\"".equalsIgnoreCase(value))) {
                    hideAdWebView();
                    X5CoreBeaconUploader.getInstance(context).userBehaviorStatistics(AdPrivacyUtil.getStatKey(adFlags, position) + adKey+"_noflag");
                } else {
                    adWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
