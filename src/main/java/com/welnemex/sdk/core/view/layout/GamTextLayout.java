/*
 * Shows a one-page text dialog: initView puts the layout into the GamDialog, fills the title and
 * message views from the values the chained withTitle and withMessage setters stored, and
 * registers the close button through findClickableView so that onClick can match it by reference
 * and dismiss the dialog. The setters only store values, so text set after initView has run is not
 * shown until the view is built again.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.GamDialog;

/**
 * <h1>GAM 文本页</h1>
 * <p>A title or a message alone, with a close button. Set the text before attach.</p>
 */
public class GamTextLayout extends BaseLayout {

    private final GamDialog dialog;
    private String title;
    private String message;
    private Button closeButton;

    public GamTextLayout(GamDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    public GamTextLayout withTitle(String title) {
        this.title = title;
        return this;
    }

    public GamTextLayout withMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_gamtext);
        TextView titleText = dialog.findViewById(R.id.layout_gamtext_title_tv);
        TextView messageText = dialog.findViewById(R.id.layout_gamtext_message_tv);
        // Either field may still be null here if its setter was not called before the view was
        // built.
        titleText.setText(title);
        messageText.setText(message);
        closeButton = (Button) findClickableView(dialog, R.id.layout_gamtext_close_btn);
    }

    @Override
    public void onClick(View v) {
        // Reference comparison: the button kept by initView is the only view this layout handles,
        // and clicks from any other view are ignored.
        if (closeButton == v) {
            dialog.dismiss();
        }
    }
}
