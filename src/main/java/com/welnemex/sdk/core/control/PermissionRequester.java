/*
 * Runs a runtime permission request and keeps its arguments in a static map, by request code,
 * until it is granted. request asks the system only when some permission is missing; otherwise it
 * answers at once through onRequestPermissionsResult, the same method the facade passes the
 * system's answer to. A refusal leaves the entry in the map and shows ActionDialog's app-settings
 * page. retry looks the entry up by code and runs request again.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.frame.ISDK;

import java.util.HashMap;

/**
 * Runtime permissions asked for through ActionDialog. The system's answer comes back through
 * onRequestPermissionsResult (called by the facade): granted answers the caller with "true";
 * refused shows the app-settings page, from which the request can be retried.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";

    private static class PendingRequest {
        Activity activity;
        String[] permissions;
        String extra;
        boolean forceFlag;
        ISDK.Callback<String> notified;
    }

    /**
     * Keyed by request code, so a new request with the same code replaces the older one. Entries
     * are removed only when the request is granted.
     */
    private static final HashMap<Integer, PendingRequest> pendingRequests = new HashMap<>();

    public static void request(Activity activity, int requestCode, String[] permissions, String extra,
                               boolean forceFlag, ISDK.Callback<String> notified, boolean isRetry) {
        BlackLog.showLogD(TAG, "request -> requestCode:" + requestCode + " isRetry:" + isRetry);
        PendingRequest pending = new PendingRequest();
        pending.activity = activity;
        pending.permissions = permissions;
        pending.extra = extra;
        pending.forceFlag = forceFlag;
        pending.notified = notified;
        pendingRequests.put(requestCode, pending);

        // One missing permission is enough to ask for the whole array again, so the system's
        // answer covers all of them.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        // When everything is already granted, a one-element granted result is passed in. The
        // result step then counts it as granted, removes the entry and answers "true".
        onRequestPermissionsResult(activity, requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    public static void retry(int requestCode) {
        PendingRequest pending = pendingRequests.get(requestCode);
        if (pending == null) {
            BlackLog.showLogW(TAG, "retry -> no request for requestCode:" + requestCode);
            return;
        }
        // The stored activity and arguments are reused as they are. isRetry changes only the log
        // line.
        request(pending.activity, requestCode, pending.permissions, pending.extra, pending.forceFlag, pending.notified, true);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest pending = pendingRequests.get(requestCode);
        // An unknown code, or one that was already granted and removed, is ignored.
        if (pending == null) {
            return;
        }
        // An empty result array counts as refused; otherwise every entry must be granted. Example:
        // {GRANTED, DENIED} starts true, stays true, then becomes false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        BlackLog.showLogD(TAG, "onRequestPermissionsResult -> requestCode:" + requestCode + " granted:" + granted);
        if (granted) {
            pendingRequests.remove(requestCode);
            if (pending.notified != null) {
                pending.notified.onSuccess("true");
            }
        } else {
            // The pending entry stays in the map so retry can find it. The request code goes to
            // the dialog together with extra, forceFlag and the callback.
            ActionDialog.create(activity).showAppSettingsPage(requestCode, pending.extra, pending.forceFlag, pending.notified).show();
        }
    }
}
