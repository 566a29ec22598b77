/*
 * Collects report hooks called around login, account changes, payments and ads. Every method
 * except reportAdsEvent only writes a log line and returns at once, most of them tagged with the
 * current user id from UserInfo. reportAdsEvent builds an AdsEventRequest and sends it through
 * RequestManager.sendAndLog, whose answer is only logged. The activity or context argument is read
 * only by report(Activity), for the class name, and by reportAdsEvent, for the request.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.request.AdsRequests.AdsEventRequest;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Reports of what happened on the way (login steps, account changes, errors, ads events).
 * Fire and forget: the ads event goes to the server, the rest to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Activity activity) {
        // The simple class name of the activity shows which activity the entry came from.
        BlackLog.showLogI(TAG, "report -> " + activity.getClass().getSimpleName() + " userId:" + UserInfo.getInstance().getUserId());
    }

    public static void report(Context context, ErrorInfo errorInfo) {
        // The ErrorInfo is handed to the logger as its own argument rather than joined into the
        // text.
        BlackLog.showLogE(TAG, "report -> userId:" + UserInfo.getInstance().getUserId() + " error:", errorInfo);
    }

    public static void reportPayError(Activity activity, ErrorInfo errorInfo) {
        // Pay errors go through the same error log line as report(Context, ErrorInfo), with the
        // activity passed as the context.
        report(activity, errorInfo);
    }

    public static void reportLoginError(Activity activity, ErrorInfo errorInfo) {
        BlackLog.showLogE(TAG, "reportLoginError -> ", errorInfo);
    }

    public static void prepareLogin(Activity activity) {
        BlackLog.showLogI(TAG, "prepareLogin");
    }

    public static void prepareAppGuestLogin(Activity activity) {
        BlackLog.showLogI(TAG, "prepareAppGuestLogin");
    }

    public static void reportLoginState(Context context) {
        BlackLog.showLogI(TAG, "reportLoginState -> userId:" + UserInfo.getInstance().getUserId());
    }

    public static void reportLoginEnd(Context context) {
        BlackLog.showLogI(TAG, "reportLoginEnd -> userId:" + UserInfo.getInstance().getUserId());
    }

    public static void reportImport(Activity activity) {
        BlackLog.showLogI(TAG, "reportImport -> userId:" + UserInfo.getInstance().getUserId());
    }

    public static void beforeAccountChange(Activity activity) {
        BlackLog.showLogI(TAG, "beforeAccountChange -> userId:" + UserInfo.getInstance().getUserId());
    }

    public static void afterAccountChange(Activity activity) {
        BlackLog.showLogI(TAG, "afterAccountChange -> userId:" + UserInfo.getInstance().getUserId());
    }

    public static void reportLogInfo(Context context, String type, String text) {
        BlackLog.showLogI(TAG, "reportLogInfo -> type:" + type + " text:" + text);
    }

    public static void reportAdsEvent(Activity activity, String adsType, String adsPosition, String event, int state) {
        // The state value goes into the request as given. The call returns before the server
        // answers, and the reply, error or cancel goes only to the log under this class's tag.
        AdsEventRequest request = new AdsEventRequest(activity, adsType, adsPosition, event, state);
        RequestManager.getInstance().sendAndLog(TAG, "reportAdsEvent", request);
    }
}
