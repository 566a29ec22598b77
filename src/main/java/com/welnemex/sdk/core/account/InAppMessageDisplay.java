/*
 * Routes one incoming message to the screen. show is the only entry point, and it does all of its
 * UI work inside a runnable posted to the given activity's UI thread, so callers on any thread may
 * use it.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.ui.dialog.AskDialog;

/**
 * <h2>应用内推送消息</h2>
 * <p>An important message is shown as a tips dialog the player closes; any other as a long
 * toast. Push messages arrive off the UI thread and possibly with no game activity.</p>
 */
public class InAppMessageDisplay {

    private static final String TAG = "InAppMessageDisplay";

    public static void show(final Activity activity, final String title, final String content, final boolean important) {
        // With no activity there is no window to draw on and no UI thread to post to, so only the
        // title reaches the log.
        if (activity == null) {
            BlackLog.showLogW(TAG, "show -> activity == null, message dropped: " + title);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (important) {
                    AskDialog.create(activity).setTips(title, content, null).show();
                } else {
                    // An empty or null title shows only the content; otherwise the toast is the
                    // title and the content on two lines, e.g. "Update" and "Now live" give
                    // "Update\nNow live".
                    CustomLog.Toast(activity, TextUtils.isEmpty(title) ? content : title + "\n" + content, true);
                }
            }
        });
    }
}
