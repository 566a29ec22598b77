/*
 * Sends the user out of the app with view intents. openUrl is the base: it skips empty links, adds
 * the new-task flag when called from a context that is not an activity, and logs when no app takes
 * the link. The store page tries the store app first and falls back to openUrl with the web page.
 * Updates and direct reviews both go to the store page, while jumpToReview hands off to
 * ReviewHelper's in-app flow.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.google.review.ReviewHelper;
import com.welnemex.sdk.frame.ISDK;

/**
 * Leaves the app: links open in the browser (or the app that takes them), and the store page of
 * this package opens for updates and reviews. The callers name the link opening three ways.
 */
public class AppNavigator {
    private static final String TAG = "AppNavigator";

    public static void openUrl(Context context, String url) {
        // A null or empty link is logged and ignored, and no intent is built.
        if (TextUtils.isEmpty(url)) {
            BlackLog.showLogW(TAG, "openUrl -> url is empty");
            return;
        }
        BlackLog.showLogD(TAG, "openUrl -> url:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start into, so startActivity needs
            // the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BlackLog.showLogE(TAG, "openUrl -> no activity for url:" + url);
        }
    }

    /**
     * openLink and openLinks behave exactly as openUrl does.
     */
    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openLinks(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * The store page of this package: the store app, or the web page when no store app is there.
     */
    public static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // Started from the activity itself, so no new-task flag is needed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The fallback runs through openUrl, so a device with neither a store app nor a
            // browser only logs.
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * To the store page, for an app update.
     */
    public static void navigate(Activity activity) {
        openStorePage(activity);
    }

    public static void jumpToReviewDirectly(Activity activity) {
        openStorePage(activity);
    }

    /**
     * The store's review flow; the callback hears when it is over.
     */
    public static void jumpToReview(Activity activity, ISDK.Callback<Integer> callback) {
        ReviewHelper.showInAppReview(activity, callback);
    }
}
