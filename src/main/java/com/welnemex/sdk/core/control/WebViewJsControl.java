/*
 * Decides whether a WebView gets the SDK's JavaScript interface, based on the URL it is about to
 * load. loadUrlWithJsInterface checks the URL first, then either adds the interface (which turns
 * JavaScript on) or removes it, and only then loads the page. A static SparseArray keyed by
 * hashCode records which views hold the interface, so adding it again to the same view is skipped
 * until it is removed.
 */
package com.welnemex.sdk.core.control;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.IConfig;

import java.util.Locale;

public class WebViewJsControl {

    // Host suffixes trusted by the strict https check
    private static final String[] ALLOWED_HOST_SUFFIXES = {".site-a.example", ".site-b.example", ".site-c.example", ".site-d.example"};

    /**
     * Keyed by WebView.hashCode(). Entries are set to false on removal and never deleted, and two
     * views with equal hash codes share one entry.
     */
    private static SparseArray<Boolean> injectedWebViews = new SparseArray<>();

    public static void injectJsInterface(WebView webView, Object jsInterface) {
        if (webView == null) return;
        Boolean state = injectedWebViews.get(webView.hashCode());
        // null means never added and false means removed since; both cases add the interface
        // again.
        if (state == null || !state) {
            injectedWebViews.put(webView.hashCode(), true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsInterface,
                    IConfig.getSdkWebJSInterfaceExposeName());
        }
    }

    public static void loadUrlWithJsInterface(WebView webView, String url, Object jsInterface) {
        if (TextUtils.isEmpty(url)) return;
        if (webView == null) return;

        checkUrlAndInjectJsInterface(webView, url, jsInterface);
        webView.loadUrl(url);
    }

     public  static void removeJsInterface(WebView webView) {
        if (webView == null) return;
        webView.removeJavascriptInterface(IConfig.getSdkWebJSInterfaceExposeName());
        // Marks the view as not holding the interface even if it never had it, so a later inject
        // will add it.
        injectedWebViews.put(webView.hashCode(), false);
    }

    public static void checkUrlAndInjectJsInterface(WebView webView, String url,
                                                          Object jsInterface) {
        // A null interface returns before any URL check, leaving the view's current interface
        // state as it was.
        if (jsInterface == null){
            BlackLog.showLogW("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:null");
            return;
        }
        BlackLog.showLogD("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:" + jsInterface.toString());
        // Always uses the strict check, so an https page whose host is not allowed has the
        // interface removed before it loads.
        if (isSecureUrlCheck(url, false)) {
            injectJsInterface(webView, jsInterface);
        } else {
            removeJsInterface(webView);
        }
    }

    public static boolean isSecureUrl(String url) {
        return isSecureUrlCheck(url, false);
    }

    // With isSimple every https url passes; otherwise the host must end with an allowed suffix
    public static boolean isSecureUrlCheck(String url, boolean isSimple) {
        BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> url = " + url + " isSimple = " + isSimple);
        if (TextUtils.isEmpty(url)) return false;
        // This fixed http prefix passes before the https rule is applied.
        if (url.startsWith("http://test-host.example:8889/")) {
            return true;
        }
        if (url.startsWith("https://")) {
            if (isSimple) {
                return true;
            }

            String host = Uri.parse(url).getHost();
            BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> host = " + host);
            if (host == null) {
                return false;
            }
            // Lowercasing with Locale.US makes the suffix match ignore case whatever the device
            // locale is.
            host = host.toLowerCase(Locale.US);

            // Each suffix starts with a dot, so subdomains of a listed domain pass while the bare
            // domain itself does not.
            for (String suffix : ALLOWED_HOST_SUFFIXES) {
                if (host.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
