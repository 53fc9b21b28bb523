/*
 * Exposes native operations to page JavaScript in the host WebView: an installed-app check,
 * opening a video landing page, per-host personalized-recommendation switches, frequency-control
 * and anti-cheat values, the view's visible rectangle and a stats session. Each JavaScript method
 * reads the WebView and ad info through weak references and returns a default (false, -1, null or
 * nothing) once they are gone. The host-based methods derive the page host through getUrl, which
 * may block a background caller for up to 3 seconds while the URL is read on the main thread.
 */
package com.tencent.tbs.ad.plugin.jsapi;

import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.tbs.ad.plugin.AdPartnerHelper;
import com.tencent.tbs.ad.plugin.tracking.AdReporter;
import com.tencent.tbs.ad.plugin.control.AdControlManager;
import com.tencent.tbs.ad.plugin.webbridge.AdInfo;
import com.tencent.tbs.common.settings.PublicSettingManager;
import com.tencent.tbscommon.threadpool.BrowserExecutorSupplier;
import com.tencent.tbscommon.utils.SignatureUtil;
import com.tencent.tbscommon.utils.UrlUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 宿主页面js api，用于提供宿主页面与tbs内核交互功能
 */
public class JsExtensionForMainWebView {

	/**
	 * Weak references keep this bridge from holding the WebView or ad info alive after the page is
	 * torn down.
	 */
	private WeakReference<IX5WebViewBase> webViewRef = null;
	private WeakReference<AdInfo> adInfoRef = null;

	/**
	 * Ad info is kept only when the parent is an AdInfo; otherwise the recommendation and
	 * frequency methods return their defaults.
	 */
	public JsExtensionForMainWebView(Object parent, IX5WebViewBase webView) {
		if (parent instanceof AdInfo) {
			adInfoRef = new WeakReference<AdInfo>((AdInfo) parent);
		}

		webViewRef = new WeakReference<IX5WebViewBase>(webView);
	}

	private AdInfo getAdInfo() {
		return adInfoRef == null ? null : adInfoRef.get();
	}

	@JavascriptInterface
	public boolean isQbInstalled() {
		// Returns false, not an error, when the WebView has been collected.
		if (webViewRef == null || webViewRef.get() == null) {
			return false;
		}
		try {
			// Any non-null package info counts as installed; lookup failures are logged and
			// reported as not installed.
			PackageInfo pi = SignatureUtil.getInstalledPKGInfo(
					"com.tencent.mtt", webViewRef.get().getView().getContext(), 0);
			if (null != pi) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public void OpenVideoLandPage(final String url) {
		if (webViewRef == null || webViewRef.get() == null) {
			return;
		}

		// The work is posted to the view's thread, and the reference is checked again inside,
		// because the WebView may be collected before the runnable runs.
		webViewRef.get().getView().post(new Runnable() {
			@Override
			public void run() {
				if (webViewRef == null || webViewRef.get() == null) {
					return;
				}
				AdPartnerHelper.openVideoLandPage(webViewRef.get().getView().getContext(), url,
						(ViewGroup) webViewRef.get().getView().getParent());
			}
		});
	}

	/**
	 * 打开当前页面host的个性化推荐
	 */
	@JavascriptInterface
	public void openPersonalizedRecommendations() {
		AdInfo adInfo = getAdInfo();
		if (adInfo != null) {
			// The host comes from the ad's own WebView URL, so this can wait up to 3 seconds when
			// called off the main thread.
			String host = UrlUtils.getHost(getUrl(adInfo.getWebView()));
			AdControlManager.setPersonalizedRecommendations(host, true, adInfo.getAdParams());
		}
	}

	/**
	 * 关闭当前页面host的个性化推荐
	 */
	@JavascriptInterface
	public void closePersonalizedRecommendations() {
		AdInfo adInfo = getAdInfo();
		if (adInfo != null) {
			String host = UrlUtils.getHost(getUrl(adInfo.getWebView()));
			AdControlManager.setPersonalizedRecommendations(host, false, adInfo.getAdParams());
		}
	}

	/**
	 * 获取当前页面host的个性化推荐状态
	 */
	@JavascriptInterface
	public boolean getPersonalizedRecommendations() {
		AdInfo adInfo = getAdInfo();
		if (adInfo == null) {
			return false;
		} else {
			String host = UrlUtils.getHost(getUrl(adInfo.getWebView()));
			return AdControlManager.isPersonalizedRecommendationsEnabled(host, adInfo.getAdParams());
		}
	}

	@JavascriptInterface
	public boolean getManufacturerControl() {
		return AdControlManager.isManufacturerControlEnabled();
	}

	@JavascriptInterface
	public boolean isInFrequencyControl() {
		AdInfo adInfo = getAdInfo();
		if (adInfo != null) {
			int count = AdControlManager.getFrequencyCount(adInfo.getAdParams());
			// Inside frequency control means the count is still below the configured limit: with a
			// limit of 3, a count of 2 returns true and a count of 3 returns false.
			if (count < PublicSettingManager.getInstance().getOpenLandPageByQbTimeLimit()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取频控参数
	 */
	@JavascriptInterface
	public int getFrequencyControl() {
		AdInfo adInfo = getAdInfo();
		if (adInfo != null) {
			return AdControlManager.getFrequencyCount(adInfo.getAdParams());
		} else {
			// -1 marks that no ad info is available, distinct from any real count.
			return -1;
		}
	}

	/**
	 * 获取防作弊信息
	 */
	@JavascriptInterface
	public String getAntiCheatInfo() {
		AdInfo adInfo = getAdInfo();
		if (adInfo != null) {
			return AdControlManager.getAntiCheatInfo(adInfo.getAdParams(), webViewRef.get());
		} else {
			return null;
		}
	}

	@JavascriptInterface
	public String getLocalVisibleRect() {
		String ret = null;
		try {
			if (webViewRef == null || webViewRef.get() == null) {
				return ret;
			}
			// The starting values are overwritten when getLocalVisibleRect returns true; when it
			// returns false the method returns null.
			Rect rect = new Rect(0, 0, 360, 640);
			if (webViewRef.get().getView().getLocalVisibleRect(rect)) {
				JSONObject json = new JSONObject();
				json.put("x", rect.left);
				json.put("y", rect.top);
				json.put("w", rect.width());
				json.put("h", rect.height());
				ret = json.toString();
			}
		} catch (Exception e) {
		}
		return ret;
	}

	@JavascriptInterface
	public String getStatSession(String channel) {
		if (webViewRef == null || webViewRef.get() == null) {
			return null;
		}

		return AdReporter.getInstance().getStatSession(webViewRef.get(), channel, null, null);
	}

	public String getUrl(final IX5WebViewBase webView) {
		if (webView == null) {
			return "";
		}
		// On the main thread the URL can be read directly; waiting here for a main-thread task
		// would deadlock.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return webView.getUrl();
		} else {
			// The caller holds the monitor until wait releases it, so the main-thread task cannot
			// notify before the wait has begun.
			synchronized (this) {
				final Bundle bundle = new Bundle();
				// 在主线程读取url，最多等待3秒
				BrowserExecutorSupplier.getInstance().getMainThreadExecutor().execute(new Runnable() {
					@Override
					public void run() {
						synchronized (JsExtensionForMainWebView.this) {
							if (webView != null) {
								bundle.putString("url", webView.getUrl());
								JsExtensionForMainWebView.this.notifyAll();
							}
						}
					}
				});
				try {
					// Returns after notification or 3000 ms; on timeout the bundle has no url
					// entry and null is returned.
					wait(3000);
				} catch (Exception e) {
				}
				return bundle.getString("url");
			}
		}
	}
}
