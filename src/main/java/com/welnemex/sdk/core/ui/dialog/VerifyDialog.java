/*
 * Handles purchase verification for an order. verify chooses VerifyLayout when the installer check
 * or the debug-label check passes, and CheckLayout otherwise. Both paths store the callback and
 * shake the window. A key listener set in the constructor reports cancel on back, and the
 * dismissible flag carries a hidden dialog across pause and resume.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.util.ViewShaker;
import com.welnemex.sdk.core.view.layout.CheckLayout;
import com.welnemex.sdk.core.view.layout.VerifyLayout;
import com.welnemex.sdk.frame.ISDK;

public class VerifyDialog extends ActivityBoundDialog {
    /**
     * False only between an onPause that hid a visible dialog and the next onResume, which shows
     * it again.
     */
    public boolean dismissible = true;

    private VerifyDialog(Activity activity) {
        super(activity);
        this.dialog = this;
        setCanceledOnTouchOutside(false);
        // Installed in the constructor, so the cancel report works whichever layout is attached
        // later.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key down event (repeat count 0) reports a cancel. Returning
                // false lets default back handling continue.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
                return false;
            }
        });
    }

    public static VerifyDialog create(Activity activity) {
        return new VerifyDialog(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            hide();
            dismissible = false;
        } else {
            dismissible = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dismissible) {
            show();
            dismissible = true;
        }
    }


    ISDK.Callback<String> callback;

    /**
     * <h1>加载校验弹窗内容</h1>
     */
    public VerifyDialog verify(IabOrderInfo info, ISDK.Callback<String> callback) {
        // The installer check runs first. Example: an installer starting with "com.amazon" gets
        // VerifyLayout; "com.android.vending" with a non-debug label gets CheckLayout.
        if (isInstalledFromStore(activity) || isSdkDebugBuild(activity)) {
            loadVerify(info, callback);
        } else {
            loadCheck(callback);
        }
        return this;
    }

    /**
     * Returns true only when the app label is a string resource (labelRes > 0) whose text contains
     * "SDKDemo". A label given without a resource leaves labelRes at 0 and returns false.
     */
    public static boolean isSdkDebugBuild(Context context) {
        boolean result = false;
        Context applicationLab = context.getApplicationContext();
        ApplicationInfo applicationInfo = applicationLab.getApplicationInfo();
        int productLab = applicationInfo.labelRes;
        if (productLab > 0) {
            String label_string = context.getString(productLab);
            BlackLog.showLogD("isSdkDebugFromApplicationLab -> label_string = " + label_string);
            if (!TextUtils.isEmpty(label_string) && label_string.contains("SDKDemo")) {
                result = true;
            }
        }
        return result;
    }

    private void loadCheck(ISDK.Callback<String> callback) {
        this.callback = callback;
        new CheckLayout(this, activity, callback).attach(this);
        // getWindow is dereferenced directly, so this needs a dialog whose window exists.
        ViewShaker.shake(getWindow().getDecorView(), 10.0, 4.0);
    }

    /**
     * Returns true only for an installer name starting with "com.amazon". An empty or null name,
     * "com.android.vending" and any other installer all return false.
     */
    public boolean isInstalledFromStore(Context context) {
        String installerPackageName = ApkUtils.getInstallMarkerPackageName(context);
        boolean ret = false;
        BlackLog.showLogD("installerPackageName -> " + installerPackageName);
        if (TextUtils.isEmpty(installerPackageName)) {
            ret = false;
        } else if (installerPackageName.startsWith("com.amazon")) {
            //amazon
            ret = true;
        } else if ("com.android.vending".equals(installerPackageName)) {
            //Google Play
            ret = false;
        }
        return ret;
    }

    /**
     * Stores the callback used by the back-key listener before attaching the layout.
     */
    private void loadVerify(IabOrderInfo info, ISDK.Callback<String> callback) {
        this.callback = callback;
        new VerifyLayout(this, activity, info, callback).attach(this);
        ViewShaker.shake(getWindow().getDecorView(), 10.0, 4.0);
    }

    /**
     * Empty: content only appears through verify.
     */
    @Override
    protected void load() {

    }
}
