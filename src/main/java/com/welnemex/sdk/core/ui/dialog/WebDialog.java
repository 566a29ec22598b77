/*
 * Shows one web page in a full-screen dialog and reports the page's result once. load sets the
 * callback, inflates the web layout, turns on JavaScript and DOM storage, and sends the first URL
 * and every followed link through WebViewJsControl.loadUrlWithJsInterface with the shared
 * JsBridge. The bridge, the close button and onDismissed all share the callback field; whichever
 * takes it first sets it to null, so the callback fires at most once. onPause and onResume hide
 * the dialog and show it again around activity pauses, and dismissal removes the JS interface and
 * destroys the WebView.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Shows one web page (customer service, web pay) in a dialog. Pages are loaded through
 * WebViewJsControl, so a trusted page gets the SDK's JS interface, with which it reports its
 * result to the callback. Closing the dialog without a result reports a cancel.
 */
public class WebDialog extends ActivityBoundDialog {

    private WebView webView;
    private ISDK.Callback<String> callback;
    /**
     * There is one bridge per dialog, so every page loaded in this dialog talks to the same
     * callback.
     */
    private final JsBridge jsBridge = new JsBridge();
    /**
     * False means the dialog was showing at the last pause and must be shown again on resume.
     */
    private boolean restored = true;

    private WebDialog(Activity activity) {
        super(activity);
        this.dialog = this;
        setCanceledOnTouchOutside(false);
    }

    /**
     * create loads nothing; load or setUrl must be called before show for the dialog to have
     * content.
     */
    public static WebDialog create(Activity activity) {
        return new WebDialog(activity);
    }

    public WebDialog setUrl(String url, ISDK.Callback<String> callback) {
        // setUrl is only another name for load.
        return load(url, callback);
    }

    public WebDialog load(String url, ISDK.Callback<String> callback) {
        BlackLog.showLogD("WebDialog load -> url = " + url);
        // A second load on the same dialog replaces the callback, and the earlier callback is
        // never answered.
        this.callback = callback;
        setContentView(R.layout.vsdk_layout_web);
        Window window = getWindow();
        if (window != null) {
            // The window layout is set after setContentView so that the dialog fills the screen
            // instead of wrapping its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        findViewById(R.id.layout_web_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends in onDismissed, which reports onCancel only if no result
                // has been delivered yet.
                cancel();
            }
        });
        webView = findViewById(R.id.layout_web_wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every page is checked again before the JS interface is kept.
                WebViewJsControl.loadUrlWithJsInterface(view, url, jsBridge);
                // Returning true stops the WebView from loading the link by itself, because
                // loadUrlWithJsInterface has already handled it.
                return true;
            }
        });
        WebViewJsControl.loadUrlWithJsInterface(webView, url, jsBridge);
        return this;
    }

    @Override
    public void onPause() {
        // A showing dialog is hidden, not dismissed, so the page and the callback survive the
        // pause; setting restored to false marks it for onResume.
        super.onPause();
        if (isShowing()) {
            restored = false;
            hide();
            if (webView != null) {
                webView.onPause();
            }
        } else {
            // A dialog that was not showing at the pause stays hidden on resume.
            restored = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!restored) {
            if (webView != null) {
                webView.onResume();
            }
            show();
            restored = true;
        }
    }

    @Override
    public void onDismissed(boolean canceled) {
        super.onDismissed(canceled);
        // A dismissal before the page reported a result is a cancel.
        notifyCancel();
        if (webView != null) {
            // The JS interface is removed before destroy. Setting webView to null makes later
            // onPause and onResume skip the WebView calls.
            WebViewJsControl.removeJsInterface(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void notifyCancel() {
        // The callback is read and cleared before it is called, so a second cancel, or a result
        // that comes after it, finds null.
        ISDK.Callback<String> cb = callback;
        callback = null;
        if (cb != null) {
            cb.onCancel();
        }
    }

    /**
     * What a trusted page calls (as window.vsdk.*) to report its result; each call closes the
     * dialog, and only the first result reaches the callback.
     */
    public class JsBridge {

        @JavascriptInterface
        public void onSuccess(final String data) {
            // JavaScript interface methods run on a WebView background thread. The work is posted
            // to the UI thread, where the callback field is read and dismiss may be called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ISDK.Callback<String> cb = callback;
                    callback = null;
                    if (cb != null) {
                        cb.onSuccess(data);
                    }
                    // dismiss runs even when the callback was already used, so every result call
                    // closes the dialog.
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void onError(final int code, final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ISDK.Callback<String> cb = callback;
                    callback = null;
                    if (cb != null) {
                        // The page's code and message go into ErrorInfo unchanged.
                        cb.onError(new ErrorInfo(code, msg));
                    }
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void onCancel() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancel from the page uses the same read-and-clear step, so onDismissed
                    // then has nothing left to report.
                    notifyCancel();
                    dismiss();
                }
            });
        }
    }
}
