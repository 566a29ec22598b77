/*
 * The base for one page of a dialog, which also serves as its own click listener, touch listener
 * and presenter view. attach swaps it in as the dialog's current layout after the old one has
 * saved its state and hidden, then runs initView, initViews, initData and onShow in that order.
 * Helpers give subclasses press feedback, checks on a new account's form, error toasts and a
 * shared loading dialog that is handled on the UI thread.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * One screen of an ActivityBoundDialog. attach() makes it the dialog's current layout and runs
 * its init hooks; the dialog forwards its pause, resume, start and dismissal to it. Every hook and
 * presenter callback is a no-op here, so a layout overrides only the ones it needs.
 */
public abstract class BaseLayout implements PresenterView, View.OnClickListener, View.OnTouchListener {

    /**
     * Both fields hold the same object: activity is used for posting to the UI thread and for the
     * progress dialog, context for toasts.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Created on the first showLoading and reused after that; it is touched only from runnables on
     * the UI thread.
     */
    private ProgressDialog loadingDialog;

    public BaseLayout(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Shows this layout in the dialog. The same layout may be attached again: it is then built
     * anew from its init hooks.
     */
    public void attach(ActivityBoundDialog dialog) {
        // Example: with A current, B.attach saves and hides A and pushes it, then runs B's hooks.
        // A.attach while A is already current skips the saving and pushing and only reruns A's
        // hooks.
        BaseLayout shown = dialog.currentLayout;
        if (shown != null && shown != this) {
            shown.saveState();
            shown.saveInputState();
            shown.onHide();
            // goBack sets goingBack so the page being left is dropped; if it were pushed, a second
            // goBack would return to it.
            if (!dialog.goingBack) {
                dialog.previousLayouts.push(shown);
            }
        }
        // currentLayout is set before the init hooks run, so the dialog's forwards already reach
        // this layout during them.
        dialog.currentLayout = this;
        initView();
        initViews();
        initData();
        onShow();
    }

    public void refresh() {
        refreshView();
    }

    protected boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Finds the view with the given id in the dialog and makes this layout its click listener and
     * its press feedback (onTouch).
     */
    protected View findClickableView(Dialog dialog, int id) {
        // A missing id gives null and setOnClickListener throws, so the id must be in the dialog's
        // current content.
        View view = dialog.findViewById(id);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * Shows a failed presenter call: -1001 is a request that got no reply and is shown as a
     * network error; -1002 is a cancelled task and shows nothing; any other shows its message.
     */
    protected void toastPresentError(ErrorInfo error) {
        if (-1001 == error.getState()) {
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 != error.getState()) {
            CustomLog.Toast(context, error.getMsg());
        }
    }

    /**
     * Checks the form of a new account and shows its first fault: a registered account logs in by
     * mail address, so the name must be one; the password is typed twice alike and has the
     * allowed form.
     */
    protected boolean checkNewAccount(String account, String password, String confirm) {
        // The order fixes which fault is shown when several apply; e.g. a valid address with
        // passwords "abc1" and "abc2" stops at the mismatch, before the password's form is
        // checked.
        if (!EmailValidator.isValidEmail(account)) {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            return false;
        }
        // password must not be null; a null confirm counts as a mismatch, because equals(null) is
        // false.
        if (!password.equals(confirm)) {
            CustomLog.Toast(context, R.string.vsdk_password_notmatch_content);
            return false;
        }
        if (!EmailValidator.checkPassword(password)) {
            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
            return false;
        }
        return true;
    }

    /**
     * The hooks below are empty. attach calls initView, initViews, initData and onShow. The dialog
     * calls onStart, onResume, onPause and, on dismissal, onDismiss, onDestroy, onRelease and
     * release. saveState, saveInputState and onHide run when another layout replaces this one.
     */
    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void refreshView() {
    }

    protected void restoreState() {
    }

    protected void saveState() {
    }

    protected void release() {
    }

    protected void restoreViewState() {
    }

    protected void saveInputState() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    protected void onDismiss() {
    }

    protected void onRelease() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
    }

    /**
     * Press feedback: a pressed view is dimmed until the touch ends. Returns false so the view's
     * click listener still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread, so showLoading and dismissLoading may be called from a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                    // Not cancelable, so only dismissLoading closes it.
                    loadingDialog.setCancelable(false);
                }
                // Calls are not counted: two showLoading calls keep one dialog on screen, and a
                // single dismissLoading closes it.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void dismissLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog has been made yet or it is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
