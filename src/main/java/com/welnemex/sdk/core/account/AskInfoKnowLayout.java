/*
 * Shows a title and a message in a dialog with a single close icon. Tapping the icon closes the
 * dialog and then reports success with a null value to the optional callback.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h2>显示 Info,点击按钮后回调</h2>
 */
public class AskInfoKnowLayout extends BaseLayout {

    private static final String TAG = "AskInfoKnowLayout";

    private final String infoText;
    private final String titleText;
    /**
     * This may be null. It is invoked only from a tap on the close icon, so other ways of
     * dismissing the dialog never reach it.
     */
    private final ISDK.Callback<Void> callback;
    private ImageView closeButton;
    private final AskDialog dialog;

    public AskInfoKnowLayout(AskDialog dialog, Activity activity, String title, String info, ISDK.Callback<Void> callback) {
        super(activity);
        this.dialog = dialog;
        this.titleText = title;
        this.infoText = info;
        this.callback = callback;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_ask_infoknow);
        TextView titleTV = dialog.findViewById(R.id.layout_ask_infoknow_title_tv);
        // The title and content views are null-checked, but the close icon below is not, so the
        // layout must contain that id.
        if (null != titleTV) {
            titleTV.setText(this.titleText);
        }
        TextView contentText = dialog.findViewById(R.id.layout_ask_infoknow_content_tv);
        if (null != contentText) {
            contentText.setText(this.infoText);
        }
        closeButton = dialog.findViewById(R.id.layout_ask_infoknow_close_iv);
        closeButton.setOnClickListener(this);
        BlackLog.showLogI(TAG, "AskInfoKnowLayout -> Info:" + this.infoText);
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {

    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            // The dialog is closed before the callback runs, so the callback sees it already
            // closed.
            dialog.close();
            if (null != callback) {
                callback.onSuccess(null);
            }
        }
    }

}
