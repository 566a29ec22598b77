/*
 * Bulletin page shown in a WebDialog2. initView sizes the dialog window and wires the web view
 * through the dialog's configuration and chrome client. It then either shows the crash bulletin
 * (full screen) or builds one tab button per bulletin and shows the first. showBulletin switches
 * between the web view and the description text. The layout's lifecycle drives the web view:
 * onResume and onPause forward to the dialog's resume and pause helpers, and onDismiss ends the
 * loading indicator and destroys the web view.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.info.BulletinInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;

import java.util.List;

/**
 * <h1>公告页</h1>
 * <p>Full screen it shows the crash bulletin; otherwise the bulletin list, one tab per bulletin.
 * A link bulletin (type 2) is loaded in the web view the dialog configures, a text bulletin
 * shows its description.</p>
 */
public class WebLayout extends BaseLayout {

    private final WebDialog2 dialog;
    private final boolean fullScreen;

    private WebView webView;
    private TextView titleText;
    private TextView descText;
    private Button closeButton;

    public WebLayout(WebDialog2 dialog, Activity activity, boolean fullScreen) {
        super(activity);
        this.dialog = dialog;
        this.fullScreen = fullScreen;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_bulletin);
        Window window = dialog.getWindow();
        // getWindow can return null; the window size is then left as it is.
        if (window != null) {
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // For example, a 1080×1920 display gives a 972×1536 window; the int cast truncates
                // any fraction.
                window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f),
                        (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8f));
            }
        }
        titleText = dialog.findViewById(R.id.layout_bulletin_title_tv);
        descText = dialog.findViewById(R.id.layout_bulletin_desc_tv);
        closeButton = (Button) findClickableView(dialog, R.id.layout_bulletin_close_btn);

        // The view returned by configureWebView is kept, so loading, pausing, resuming and
        // destroying all act on that one instance.
        webView = dialog.configureWebView(dialog.findViewById(R.id.layout_bulletin_wv));
        webView.setWebChromeClient(dialog.new ChromeClient());

        if (fullScreen) {
            // Full-screen mode stops after the crash bulletin and builds no tabs; a null crash
            // bulletin leaves the title and text untouched because of showBulletin's null check.
            showBulletin(BulletinInfo.getInstance().getCrashBulletin());
            return;
        }
        List<BulletinInfo.Bulletin> bulletins = BulletinInfo.getInstance().getBulletins();
        // A null or empty list leaves the page with no tabs and no bulletin shown.
        if (bulletins == null || bulletins.isEmpty()) {
            return;
        }
        LinearLayout tabs = dialog.findViewById(R.id.layout_bulletin_tabs_ll);
        // The loop variable is final so each anonymous listener captures its own bulletin, and
        // each tab shows the bulletin it was made for.
        for (final BulletinInfo.Bulletin bulletin : bulletins) {
            Button tab = new Button(activity);
            tab.setText(bulletin.bulletinTitle);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBulletin(bulletin);
                }
            });
            tabs.addView(tab);
        }
        // The first bulletin is shown before any tab is pressed.
        showBulletin(bulletins.get(0));
    }

    private void showBulletin(BulletinInfo.Bulletin bulletin) {
        if (bulletin == null) {
            return;
        }
        titleText.setText(bulletin.bulletinTitle);
        // A type-2 bulletin with no url is treated like text and shows its description instead.
        if (2 == bulletin.bulletinType && !TextUtils.isEmpty(bulletin.bulletinUrl)) {
            descText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The dialog's web clients end the loading indicator.
            showLoading();
            webView.loadUrl(bulletin.bulletinUrl);
        } else {
            webView.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
            descText.setText(bulletin.bulletinDesc);
        }
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            dialog.dismissIfShowing();
        }
    }

    @Override
    protected void onResume() {
        dialog.resumeWebView(webView);
    }

    @Override
    protected void onPause() {
        dialog.pauseWebView(webView);
    }

    @Override
    protected void onDismiss() {
        // Ends any indicator a pending loadUrl started before the web view is destroyed.
        dismissLoading();
        dialog.destroyWebView(webView);
    }
}
