/*
 * Wraps the message bundle in a NotificationRequest and sends it through
 * RequestManager.sendAndLog, so the call returns at once and the server's answer only reaches the
 * log.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.os.Bundle;

import com.welnemex.sdk.core.request.NotificationRequests.NotificationRequest;

/**
 * Tells the server that a game-news message arrived, with the message's data, before it is shown.
 */
public class NotificationPreprocessor {
    /**
     * The tag differs from the class name, so these log lines appear under NotificationControl.
     */
    private static final String TAG = "NotificationControl";

    public static void process(Context context, Bundle bundle) {
        RequestManager.getInstance().sendAndLog(TAG, "NotificationRequest", new NotificationRequest(context, bundle));
    }
}
