/*
 * Asks whether to leave the game. setCallback stores an ISDK.ExitGameCallback and loads an
 * ExitLayout. cancelExit, exitGame and returnGame each call the matching callback method when one
 * is set and then dismiss. Activity pause and the back key both end in cancelExit.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.view.layout.ExitLayout;
import com.welnemex.sdk.frame.ISDK;

/**
 * <h1>SDK 中的退出游戏弹窗</h1>
 */
public class ExitDialog extends ActivityBoundDialog {
    private ExitDialog(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static ExitDialog create(Activity activity) {
        return new ExitDialog(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            // A pause while showing counts as a cancel: onCancel fires and the dialog is
            // dismissed, not hidden.
            cancelExit();
        }
    }

    /**
     * <h1>加载 ExitDialog 显示内容</h1>
     */
    public void loadContent() {
        // Builds a new ExitLayout on every call, so calling setCallback again attaches fresh
        // content.
        new ExitLayout(this, activity).attach(this);
    }

    public void cancelExit() {
        if (exitCallback != null) {
            exitCallback.onCancel();
        }
        dismiss();
    }

    public void exitGame() {
        if (exitCallback != null) {
            exitCallback.onExitGame();
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, then cancelExit reports onCancel and dismisses.
        cancelExit();
    }

    private ISDK.ExitGameCallback exitCallback;

    /**
     * 设置退出回调并加载弹窗内容
     *
     * @param exitCallback 游戏调用退出中心之后的回调
     * @return 退出游戏弹窗
     */
    public ExitDialog setCallback(ISDK.ExitGameCallback exitCallback) {
        this.exitCallback = exitCallback;
        load();
        return this;
    }

    public void returnGame(boolean isLogout) {
        if (exitCallback != null) {
            exitCallback.onReturnGame(isLogout);
        }
        dismiss();
    }

    @Override
    protected void load() {
        loadContent();
    }
}
