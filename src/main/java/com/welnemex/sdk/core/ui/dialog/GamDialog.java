/*
 * Shows either a text layout or a GamLayout, chosen in load from the title and message fields.
 * withTitle, withMessage and start each run load and attach new content. onPause hides a visible
 * dialog and onResume shows it again, with the restored flag tracking that state; dismiss sets the
 * flag so a closed dialog stays closed.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.log.BlackLog;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.view.layout.GamLayout;
import com.welnemex.sdk.core.view.layout.GamTextLayout;

public class GamDialog extends ActivityBoundDialog {
    private static final String TAG = "GamDialog";

    /**
     * Starts false, so an onResume that arrives before any onPause calls show.
     */
    private boolean restored = false;

    private GamDialog(Activity activity) {
        super(activity);
        this.dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static GamDialog create(Activity activity) {
        return new GamDialog(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            restored = false;
            // hide keeps the dialog and its layout, so onResume can show the same content again.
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

    /**
     * <h1>加载弹窗内容</h1>
     *
     * @return 当前弹窗
     */
    public GamDialog start() {
        load();
        return this;
    }

    @Override
    public void dismiss() {
        // Marked as restored so a dismissed dialog is not brought back by the next onResume.
        restored = true;
        super.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        // On finger lift only, this hides the soft keyboard and system UI, then hands the event to
        // default handling.
        if (window != null) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                SoftKeyboardUtils.hideFromDecorView(activity, window);
                ActivityDialogManager.hideSystemUi(getWindow());
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void load() {
        // Title wins over message: after withMessage("B") then withTitle("A"), only a title layout
        // is attached. A message shows only while the title is empty.
        if (!TextUtils.isEmpty(title)) {
            new GamTextLayout(this, activity)
                    .withTitle(title)
                    .attach(this);
        } else if (!TextUtils.isEmpty(message)) {
            new GamTextLayout(this, activity)
                    .withMessage(message)
                    .attach(this);
        } else {
            GamLayout gamLayout = new GamLayout(this, activity);
            gamLayout.attach(this);
            BlackLog.showLogI(TAG, "mLayout = gamLayout;");
            // attach already made it the current layout (as it does for the text layouts).
            currentLayout = gamLayout;
        }
    }

    private String message;

    public GamDialog withMessage(String message) {
        // Loads at once, so when a title is already set the call attaches another title layout and
        // the message is not shown.
        this.message = message;
        load();
        return this;
    }

    private String title;

    public GamDialog withTitle(String title) {
        // Each call re-runs load and attaches a new layout, even when the title is unchanged.
        this.title = title;
        load();
        return this;
    }
}
