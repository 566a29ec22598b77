/*
 * Shows web content in a dialog. start or startFullScreen runs load, which creates a WebLayout and
 * keeps it as loadingHelper. configureWebView sets up a WebView and installs WebClient and
 * ChromeClient, whose callbacks close loadingHelper's loading indicator and send link navigation
 * to AppNavigator instead of the view. The other helpers pause, resume or destroy a given WebView,
 * the restored flag hides and re-shows across activity pause, and the back key is ignored.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.view.layout.WebLayout;

public class WebDialog2 extends ActivityBoundDialog {
    private boolean restored = true;

    /**
     * Read only by load; startFullScreen sets it, and nothing in this class sets it back to false.
     */
    private boolean fullScreen = false;

    /**
     * <h1>创建 WebDialog</h1>
     *
     * @param activity WebDialog 依赖的 activity
     */
    private WebDialog2(Activity activity) {
        super(activity);
        this.dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static WebDialog2 create(Activity activity) {
        return new WebDialog2(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            restored = false;
            // hide keeps the WebLayout, so onResume shows the same content again.
            hide();
        } else {
            restored = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!restored) {
            show();
            restored = true;
        }
    }

    public void dismissIfShowing() {
        // Dismisses only a visible dialog; when it is not showing, the call does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * <h1>加载 WebDialog 显示内容</h1>
     *
     * @return 当前弹窗
     */
    public WebDialog2 start() {
        load();
        return this;
    }

    public WebDialog2 startFullScreen() {
        fullScreen = true;
        return start();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void load() {
        // Every call creates a new WebLayout and replaces loadingHelper, so the clients then act
        // on the newest layout.
        loadingHelper = new WebLayout(this, activity, fullScreen);
        loadingHelper.attach(this);
    }

    /**
     * Set by load and dereferenced by both client classes, so load must run before a configured
     * WebView reports page events.
     */
    BaseLayout loadingHelper;

    public void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
            // resumeTimers applies to all WebViews in the process, not just this one; pauseWebView
            // and destroyWebView pause them the same way.
            webView.resumeTimers();
        }
    }

    public void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.clearHistory();
            // Loads a blank page to stop the current content, then pauses timers and removes child
            // views before destroy; the WebView must not be used afterwards.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Empty override, so the back key neither closes the dialog nor navigates the page back.
     */
    @Override
    public void onBackPressed() {
    }

    public void pauseWebView(WebView webView) {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public WebView configureWebView(WebView webView) {
        // Changes and returns the same WebView. JavaScript, DOM storage and geolocation are on,
        // and file-URL universal and file access are off.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The gesture requirement for media playback is lifted only on API 17 and above.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        // On API levels below 19, images are not loaded automatically.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // The clients are installed after the settings; their callbacks depend on loadingHelper
        // and the activity from the outer dialog.
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return webView;
    }

    /**
     * Non-static inner class, so it reads the dialog's activity and its current loadingHelper at
     * callback time.
     */
    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BlackLog.showLogD("webView = " + view + " onPageFinished() url = " + url);
            // A finished page closes the loading indicator; onPageStarted only logs and does not
            // reopen it.
            loadingHelper.dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BlackLog.showLogD("webView = " + view + " onPageStarted() url = " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BlackLog.showLogE("webView = " + view + " onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
            loadingHelper.dismissLoading();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // On API 23 and below, only the super call runs, and the indicator is left as it is.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                BlackLog.showLogE("webView = " + view + " onReceivedHttpError request -> [ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame()
                        + " hasGesture = " + request.hasGesture() + " ] "
                        + "response -> [ StatusCode = " + errorResponse.getStatusCode() + " MimeType = " + errorResponse.getMimeType()
                        + " ReasonPhrase = " + errorResponse.getReasonPhrase() + " Encoding = " + errorResponse.getEncoding() + " ]");
                loadingHelper.dismissLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);
            // Every URL navigation is handed to AppNavigator, and returning true stops the WebView
            // from loading it itself.
            AppNavigator.openUrl(activity, url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 23 and below this overload still returns true but opens nothing; the String
            // overload above handles navigation there.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                AppNavigator.openUrl(activity, request.getUrl().toString());
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (android.os.Build.VERSION.SDK_INT > 23) {
                BlackLog.showLogE("webView = " + view + " onReceivedError request -> [ url = " + request.getUrl() + " isForMainFrame = " + request.isForMainFrame()
                        + " hasGesture = " + request.hasGesture() + " ] "
                        + "error -> [ ErrorCode = " + error.getErrorCode() + " Description = " + error.getDescription() + " ]");
                loadingHelper.dismissLoading();
                // Main-frame errors are also passed to the older overload, which logs again and
                // calls dismissLoading a second time.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A received title also closes the indicator, so it can close before onPageFinished.
            loadingHelper.dismissLoading();
            super.onReceivedTitle(view, title);
        }
    }
}
