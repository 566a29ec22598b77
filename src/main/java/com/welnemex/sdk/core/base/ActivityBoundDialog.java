/*
 * The base dialog for the SDK's screens. It holds a current layout and a stack of earlier ones,
 * and passes the dialog's lifecycle and the activity's pause and resume on to the current layout.
 * BaseLayout.attach writes currentLayout and previousLayouts and reads goingBack, so the dialog
 * and its layouts share this package-level state. The cancel listener records a cancel, and the
 * dismiss listener reads and clears that record and passes it to onDismissed.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A dialog bound to the activity that shows it. It is registered with ActivityDialogManager from
 * creation until it is dismissed, so the activity's pause, resume and results reach it; it
 * forwards them to the layout attached last.
 */
public abstract class ActivityBoundDialog extends Dialog {

    /**
     * The activity given at construction; showServiceTerm also uses it to build its web dialog.
     */
    public Activity activity;
    protected Dialog dialog;
    /**
     * Set only by BaseLayout.attach and null until the first attach, which is why every forward
     * checks it.
     */
    protected BaseLayout currentLayout;
    /**
     * The layouts shown before currentLayout, the last one on top, where goBack returns to; while
     * goingBack, attach does not put the page left on them.
     */
    final Deque<BaseLayout> previousLayouts = new ArrayDeque<>();
    /**
     * True only while goBack attaches the popped layout.
     */
    boolean goingBack;
    /**
     * Set by the cancel listener and reset in the dismiss listener, so a later plain dismiss is
     * not taken for a cancel.
     */
    private boolean canceled = false;

    protected ActivityBoundDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // requestWindowFeature must come before any content is set, which is why it runs here,
        // before a layout's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // The window background is made transparent so only the layout's own views are drawn,
            // not the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A cancel (back key, touch outside, cancel()) comes before its dismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                canceled = true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The flag is read and then cleared before onDismissed, so it starts fresh the
                // next time the same dialog is shown.
                boolean wasCanceled = canceled;
                canceled = false;
                onDismissed(wasCanceled);
            }
        });
        // Registration happens here, and onDismissed ends it.
        ActivityDialogManager.registerDialog(this);
    }

    /**
     * pause and resume only delegate to onPause and onResume, which subclasses may override.
     */
    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void onPause() {
        if (currentLayout != null) {
            currentLayout.onPause();
        }
    }

    public void onResume() {
        if (currentLayout != null) {
            currentLayout.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialog.onStart runs each time the dialog is shown, and the current layout hears of it
        // here.
        if (currentLayout != null) {
            currentLayout.onStart();
        }
    }

    /**
     * Results of activities started from a dialog; a dialog that waits for one overrides this.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Loads the dialog's content. Dialogs with a content of their own override it.
     */
    protected void load() {
    }

    /**
     * Dispatches the dialog's pending action. Dialogs with actions override it.
     */
    protected void dispatchAction() {
    }

    /**
     * Runs after every dismissal; canceled tells a cancel from a plain dismiss. The dialog leaves
     * ActivityDialogManager here and its layout gets its dismiss hooks.
     */
    public void onDismissed(boolean canceled) {
        // The layout's teardown hooks run in the order onDismiss, onDestroy, onRelease, release.
        // Only the current layout gets them; layouts left on previousLayouts get none.
        ActivityDialogManager.unregisterDialog(this);
        if (currentLayout != null) {
            currentLayout.onDismiss();
            currentLayout.onDestroy();
            currentLayout.onRelease();
            currentLayout.release();
        }
    }

    public void setViewText(int viewId, int stringRes) {
        // findViewById returns null for an id that is not in the current content, and setText then
        // throws.
        TextView textView = findViewById(viewId);
        textView.setText(stringRes);
    }

    public void setTextById(int viewId, int stringRes) {
        setViewText(viewId, stringRes);
    }

    /**
     * Returns to the layout shown before the current one, or reloads the dialog's content when
     * there is none.
     */
    public void goBack() {
        // Example: attach A, then B, leaves the stack as [A] with B current. goBack pops A and
        // attaches it with goingBack set, so B is not pushed; the stack is then empty with A
        // current, and a further goBack calls load.
        if (!previousLayouts.isEmpty()) {
            goingBack = true;
            previousLayouts.pop().attach(this);
            goingBack = false;
        } else {
            load();
        }
    }

    /**
     * Shows the user service terms (meta-data SDK_USER_SERVICE_TERM) in the given view, or in a
     * web dialog when the view is null.
     */
    public void showServiceTerm(ServiceTermView view) {
        // The URL is read from the config on every call.
        String url = GameConfig.getString("SDK_USER_SERVICE_TERM");
        if (view != null) {
            view.loadUrl(url);
        } else {
            WebDialog.create(activity).setUrl(url, null).show();
        }
    }
}
