/*
 * Fetches bulletin settings from the server and shows them in a WebDialog2. fetchBulletinConfig
 * stores the normal bulletin state and list in BulletinInfo and, when the bulletin is marked to be
 * shown, opens it at once on the game activity. fetchBulletinCrashConfig only stores the crash
 * bulletin. interceptCrashBulletin later shows it full screen and fails the caller's callback, so
 * the crash bulletin can block a flow. Cancel and error responses are ignored and leave the stored
 * info untouched.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.info.BulletinInfo;
import com.welnemex.sdk.core.request.BulletinRequests.BulletinDetailResponse;
import com.welnemex.sdk.core.request.BulletinRequests.BulletinListResponse;
import com.welnemex.sdk.core.request.BulletinRequests.NormalBulletinRequest;
import com.welnemex.sdk.core.request.BulletinRequests.TemporaryBulletinRequest;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class BulletinControl {
    private static final String TAG = "BulletinControl";

    public static void fetchBulletinConfig(final Context context) {
        BlackLog.showLogD(TAG, "getBulletinConfigInfo called~");

        NormalBulletinRequest request = new NormalBulletinRequest(context);
        RequestManager.getInstance().sendRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Clearing before parsing means a response whose isSuccess is false leaves
                // BulletinInfo empty instead of keeping the previous list.
                BulletinInfo.getInstance().clear();

                BulletinListResponse response = new BulletinListResponse(s);
                if (response.isSuccess()) {
                    BulletinInfo.getInstance().setBulletins(response.getBulletinState(), response.getBulletinList());
                    if (BulletinInfo.getInstance().isBulletinShown()) {
                        // If the game activity is null, showBulletinIfNeeded just returns false
                        // and nothing is shown.
                        showBulletinIfNeeded(Core.getGameActivity());
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    public static void fetchBulletinCrashConfig(final Context context) {
        BlackLog.showLogD(TAG, "getBulletinCrashConfigInfo called~");

        TemporaryBulletinRequest request = new TemporaryBulletinRequest(context);
        RequestManager.getInstance().sendRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // As with the normal bulletin, the old crash data is cleared even when the new
                // response turns out unsuccessful.
                BulletinInfo.getInstance().clearCrash();
                BulletinDetailResponse response = new BulletinDetailResponse(s);
                if (response.isSuccess()) {
                    BulletinInfo.getInstance().setCrashBulletin(response.getBulletinState(), response.getBulletinCrash());
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Returns true only when a dialog was actually shown, which needs a non-null activity and at
     * least one stored bulletin.
     */
    public static boolean showBulletinIfNeeded(Activity activity) {
        if (activity != null && !BulletinInfo.getInstance().isBulletinEmpty()) {
            WebDialog2.create(activity).start().show();
            return true;
        }
        return false;
    }

    private static boolean showCrashBulletinIfNeeded(Activity activity) {
        if (activity != null && !BulletinInfo.getInstance().isCrashEmpty()) {
            WebDialog2.create(activity).startFullScreen().show();
            return true;
        }
        return false;
    }

    /**
     * FloatBallControl.beforeLogin runs on every call, whether or not the crash bulletin appears.
     * A true result means the bulletin was shown and the callback, if given, has already received
     * error -1023 with the localized tip.
     */
    static boolean interceptCrashBulletin(Activity activity, ISDK.Callback<String> callback) {
        FloatBallControl.beforeLogin(activity);
        // The shown flag is checked first; the second condition both tests for a non-empty crash
        // bulletin and opens the dialog, so swapping them would show dialogs that are not flagged.
        if (BulletinInfo.getInstance().isCrashShown() && showCrashBulletinIfNeeded(activity)) {
            if (callback != null)
                callback.onError(new ErrorInfo(-1023, activity.getResources().getString(R.string.vsdk_game_crash_bulletin_tip)));
            return true;
        }
        return false;
    }
}
