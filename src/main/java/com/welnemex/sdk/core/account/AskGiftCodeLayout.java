/*
 * Shows the gift code given at construction in a dialog and lets the user copy it to the system
 * clipboard. The back and close icons both close the dialog. The copy button reads the text back
 * from the content view, copies it, and shows a success or failure toast.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.data.ClipBoardUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h2>显示 GiftCode</h2>
 */
public class AskGiftCodeLayout extends BaseLayout {

    private static final String TAG = "AskGiftCodeLayout";

    private TextView contentText;
    private ImageView closeButton;
    private ImageView backButton;
    private Button copyButton;
    private final AskDialog dialog;
    /**
     * This may be null or empty. In that case the content view shows nothing and copying always
     * reports failure.
     */
    private final String giftCode;

    public AskGiftCodeLayout(AskDialog dialog, Activity activity, String giftCode) {
        super(activity);
        this.dialog = dialog;
        this.giftCode = giftCode;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_ask_giftcode);
        contentText = dialog.findViewById(R.id.layout_ask_giftcode_content_tv);
        contentText.setText(giftCode);
        closeButton = dialog.findViewById(R.id.layout_ask_giftcode_close_iv);
        backButton = dialog.findViewById(R.id.layout_ask_giftcode_back_iv);
        copyButton = dialog.findViewById(R.id.layout_ask_giftcode_copy_btn);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        copyButton.setOnTouchListener(this);
        BlackLog.showLogI(TAG, "AskGiftCodeLayout -> GiftCode:" + giftCode);
    }

    /**
     * Copies what the view shows rather than the field. If initView has not run (null view) or the
     * text is empty, the code falls through to the failure toast.
     */
    private void copyGiftCode () {
        if (null != contentText) {
            String text = contentText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // The toast follows the boolean result of the clipboard call, so one toast appears
                // per tap.
                CustomLog.Toast(context, ClipBoardUtils.setSysClipboardText(context, text) ? R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
                return;
            }
        }
        CustomLog.Toast(context, R.string.vsdk_copy_info_fail);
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
        // Back and close do the same thing. Neither copies the code.
        if (backButton == v) {
            dialog.close();
        } else if (closeButton == v) {
            dialog.close();
        } else if (copyButton == v) {
            copyGiftCode();
        }
    }

}
