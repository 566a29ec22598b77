/*
 * Exit-confirmation page inside an ExitDialog. initView inflates the layout and wires the three
 * buttons. When the cached image file decodes to a bitmap, it also shows the image as a tappable
 * view. onClick forwards each button to the matching ExitDialog method.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.black.tools.res.BitmapUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.ui.dialog.ExitDialog;

import java.io.File;

/**
 * <h1>退出游戏弹窗内容</h1>
 * <p>Exit, back to the game, or cancel. The image ExitGameControl.loadExitResources cached is
 * shown when there is one; tapping it opens the configured jump link.</p>
 */
public class ExitLayout extends BaseLayout {

    private final ExitDialog dialog;

    private ImageView imageView;
    private Button exitButton;
    private Button returnButton;
    private Button cancelButton;

    public ExitLayout(ExitDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_exit);
        imageView = dialog.findViewById(R.id.layout_exit_image_iv);
        exitButton = (Button) findClickableView(dialog, R.id.layout_exit_exit_btn);
        returnButton = (Button) findClickableView(dialog, R.id.layout_exit_return_btn);
        cancelButton = (Button) findClickableView(dialog, R.id.layout_exit_cancel_btn);

        // Same file name as ExitGameControl.loadExitResources writes.
        Bitmap image = BitmapUtils.fileToBitmap(new File(activity.getCacheDir(), "exitgamedialog_image.jpg"));
        // With no image, the view keeps the visibility the layout gives it and gets no click
        // listener, so the imageView branch of onClick can only fire after an image was shown.
        if (image != null) {
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // This layout never dismisses the dialog itself; each button only delegates to an
        // ExitDialog method.
        if (exitButton == v) {
            dialog.exitGame();
        } else if (returnButton == v) {
            dialog.returnGame(false);
        } else if (cancelButton == v) {
            dialog.cancelExit();
        } else if (imageView == v) {
            // SdkConfig.jumpLink is read at tap time, so a link set after the dialog opened is
            // used. An empty link makes the tap do nothing.
            if (!TextUtils.isEmpty(SdkConfig.jumpLink)) {
                AppNavigator.openUrl(activity, SdkConfig.jumpLink);
            }
        }
    }
}
