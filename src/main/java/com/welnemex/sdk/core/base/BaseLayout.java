package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

/**
 * One screen of an ActivityBoundDialog. attach() makes it the dialog's current layout and runs
 * its init hooks; the dialog forwards its pause, resume, start and dismissal to it. Every hook is
 * a no-op here, so a layout overrides only the ones it needs.
 */
public abstract class BaseLayout implements PresenterView, View.OnClickListener, View.OnTouchListener {

    protected Activity activity;
    protected Context context;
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
        BaseLayout shown = dialog.currentLayout;
        if (shown != null && shown != this) {
            shown.saveState();
            shown.saveInputState();
            shown.onHide();
            dialog.previousLayout = shown;
        }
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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                    loadingDialog.setCancelable(false);
                }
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
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
