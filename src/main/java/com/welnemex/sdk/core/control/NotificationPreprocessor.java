package com.welnemex.sdk.core.control;

import android.content.Context;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.request.NotificationRequests.NotificationRequest;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Tells the server that a game-news message arrived, with the message's data, before it is shown.
 */
public class NotificationPreprocessor {
    private static final String TAG = "NotificationControl";

    public static void process(Context context, Bundle bundle) {
        RequestManager.getInstance().send(new NotificationRequest(context, bundle), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                BlackLog.showLogD(TAG, "NotificationRequest onSuccess -> " + response);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, "NotificationRequest onError -> ", errorInfo);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogD(TAG, "NotificationRequest onCancel");
            }
        });
    }
}
