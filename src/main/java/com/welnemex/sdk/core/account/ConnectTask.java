/*
 * Fills the takeover dialog with buttons built at run time, one row per enabled platform, in a
 * list layout. Connect buttons call the takeover client directly. Disconnect and import buttons
 * first open an ActionDialog confirmation that carries the platform. Every path reports to a
 * callback taken from the takeover dialog when the click happens.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.takeover.TakeOverClientImpl;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>引继：连接与导入</h2>
 * <p>"connect" links the logged-in user with a platform account, or cancels a link after a
 * confirmation. "import" and "import_no_takeover" replace the current account with the account
 * of a platform or of a takeover code, after a confirmation. Results go to the takeover
 * dialog's callback, which closes the dialog on success.</p>
 */
public class ConnectTask extends BaseLayout {

    private final TakeOverDialog dialog;
    /**
     * Only "connect" and "import_no_takeover" are tested for. Any other value, "import" included,
     * builds the import list.
     */
    private final String mode;

    private Button backButton;

    public ConnectTask(TakeOverDialog dialog, Activity activity, String mode) {
        super(activity);
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_connect);
        TextView titleText = dialog.findViewById(R.id.layout_connect_title_tv);
        LinearLayout listLayout = dialog.findViewById(R.id.layout_connect_list_ll);
        backButton = (Button) findClickableView(dialog, R.id.layout_connect_back_btn);

        if ("connect".equals(mode)) {
            titleText.setText(R.string.vsdk_takeovercenter_connect);
            // Each anonymous listener captures its own final platform, so every button acts on the
            // platform it was built for.
            for (final String platform : platforms(false)) {
                String label = platformLabel(platform);
                listLayout.addView(newButton(activity.getString(R.string.vsdk_connect_btn_connect, label), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connecting asks for no confirmation, unlike disconnecting and importing.
                        TakeOverClientImpl.getInstance(activity).connectOuter(platform, dialog.createCallback());
                    }
                }));
                listLayout.addView(newButton(activity.getString(R.string.vsdk_connect_btn_disconnect, label), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The platform and the callback go into startAction. The
                        // ASK_DISCONNECT_OUTER prompt runs disconnectOuter only on a positive
                        // answer, and a negative answer reports a cancel to the callback.
                        ActionDialog.create(activity)
                                .startAction(ActionDialog.DialogKeys.ASK_DISCONNECT_OUTER, platform, dialog.createCallback())
                                .show();
                    }
                }));
            }
        } else {
            titleText.setText(R.string.vsdk_takeovercenter_replace);
            for (final String platform : platforms(true)) {
                listLayout.addView(newButton(activity.getString(R.string.vsdk_connect_btn_import, platformLabel(platform)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDialog.create(activity)
                                .startAction(ActionDialog.DialogKeys.ASK_IMPORT_OUTER, platform, dialog.createCallback())
                                .show();
                    }
                }));
            }
        }
    }

    /**
     * The platforms the login-type switch allows. An import may also use a takeover code
     * ("account").
     */
    private List<String> platforms(boolean forImport) {
        // The order is fixed: "account" comes first for imports, then facebook, google, twitter,
        // naver, wechat and amazon. For example, with only GOOGLE and WECHAT enabled, an import
        // lists account, google and wechat, while connect lists google and wechat.
        List<String> list = new ArrayList<>();
        if (forImport) {
            list.add("account");
        }
        if (LoginPlatform.FACEBOOK) {
            list.add("facebook");
        }
        if (LoginPlatform.GOOGLE) {
            list.add("google");
        }
        if (LoginPlatform.TWITTER) {
            list.add("twitter");
        }
        if (LoginPlatform.NAVER) {
            list.add("naver");
        }
        if (LoginPlatform.WECHAT) {
            list.add("wechat");
        }
        if (LoginPlatform.AMAZON) {
            list.add("amazon");
        }
        return list;
    }

    /**
     * Any key without its own case falls to the Amazon label, so a platform added to platforms
     * also needs a case here.
     */
    private String platformLabel(String platform) {
        switch (platform) {
            case "account":
                return activity.getString(R.string.vsdk_connect_account);
            case "facebook":
                return activity.getString(R.string.vsdk_platform_facebook);
            case "google":
                return activity.getString(R.string.vsdk_platform_google);
            case "twitter":
                return activity.getString(R.string.vsdk_platform_twitter);
            case "naver":
                return activity.getString(R.string.vsdk_platform_naver);
            case "wechat":
                return activity.getString(R.string.vsdk_platform_wechat);
            default:
                return activity.getString(R.string.vsdk_platform_amazon);
        }
    }

    /**
     * Plain framework buttons with the default style, appended in list order.
     */
    private Button newButton(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            if ("import_no_takeover".equals(mode)) {
                // Opened without the takeover center: leaving is a cancel.
                dialog.createCallback().onCancel();
                dialog.dismiss();
            } else {
                // Any other mode goes back through startRegister and leaves the dialog open.
                dialog.startRegister();
            }
        }
    }
}
