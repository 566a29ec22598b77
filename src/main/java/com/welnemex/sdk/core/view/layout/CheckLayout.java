/*
 * Pay-method choice page. initView puts the layout into the VerifyDialog and wires three buttons,
 * and onClick maps each button to one callback result. Clicks on any other view fall through all
 * branches and do nothing.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.VerifyDialog;
import com.welnemex.sdk.frame.ISDK;

/**
 * <h1>支付方式选择</h1>
 * <p>The callback gets "web" for web pay and "channel" for the store's pay; closing reports a
 * cancel. The dialog is dismissed before the callback runs.</p>
 */
public class CheckLayout extends BaseLayout {

    protected final VerifyDialog dialog;
    /**
     * May be null; every branch checks it, and the choice then only closes the dialog.
     */
    private final ISDK.Callback<String> callback;

    private Button webButton;
    private Button channelButton;
    private Button cancelButton;

    public CheckLayout(VerifyDialog dialog, Activity activity, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    protected void initView() {
        // The buttons exist only after this content is set, so onClick matches nothing until
        // initView has run.
        dialog.setContentView(R.layout.vsdk_layout_paychoice);
        webButton = (Button) findClickableView(dialog, R.id.layout_paychoice_web_btn);
        channelButton = (Button) findClickableView(dialog, R.id.layout_paychoice_channel_btn);
        cancelButton = (Button) findClickableView(dialog, R.id.layout_paychoice_cancel_btn);
    }

    @Override
    public void onClick(View v) {
        if (webButton == v) {
            dialog.dismiss();
            if (callback != null) {
                // The result is a plain string, so a receiver must compare it against exactly
                // "web" or "channel".
                callback.onSuccess("web");
            }
        } else if (channelButton == v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onSuccess("channel");
            }
        } else if (cancelButton == v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
