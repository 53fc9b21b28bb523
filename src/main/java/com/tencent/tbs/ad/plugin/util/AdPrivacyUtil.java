package com.tencent.tbs.ad.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.tbsmtt.ContextHolder;

/**
 * Helpers of the ad web view: beacon keys, opening links outside the page, resources and scripts.
 */
public class AdPrivacyUtil {
    private static final String QB_PACKAGE = "com.tencent.mtt";
    private static final String JAVASCRIPT_PREFIX = "javascript:";

    /**
     * The prefix of the beacon key counting an ad shown, to which the ad's key is appended.
     */
    public static String getStatKey(int flags, int position) {
        return "AD_SHOW_" + flags + "_" + position + "_";
    }

    /**
     * The prefix of the beacon key counting an ad clicked, to which the ad's key is appended.
     */
    public static String getClickStatKey(int flags, int position) {
        return "AD_CLICK_" + flags + "_" + position + "_";
    }

    /**
     * A URL with a scheme other than http or https opens an app.
     */
    public static boolean isDeepLink(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static boolean openDeepLink(Context context, String url) {
        return startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openQbScheme(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(QB_PACKAGE);
        return startView(context, intent);
    }

    /**
     * Starts the intent in a new task; false when no activity takes it.
     */
    private static boolean startView(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static String buildAdUrl(String url) {
        return url;
    }

    /**
     * A client that overrides nothing, for the ad's client to hand the defaults on to.
     */
    public static IX5WebViewClient getDefaultWebViewClient() {
        return new X5ProxyWebViewClient(null);
    }

    /**
     * The app's drawable of that name, or null when there is none.
     */
    public static Drawable getDrawable(String name) {
        Context context = ContextHolder.getAppContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * Runs the script, without its "javascript:" prefix, on the view; the callback gets its
     * JSON-encoded result. The tag is not used.
     */
    public static void evaluateJavascript(IX5WebViewBase webView, Object tag, String script,
            ValueCallback<String> callback) {
        if (script.startsWith(JAVASCRIPT_PREFIX)) {
            script = script.substring(JAVASCRIPT_PREFIX.length());
        }
        webView.evaluateJavascript(script, callback);
    }
}
