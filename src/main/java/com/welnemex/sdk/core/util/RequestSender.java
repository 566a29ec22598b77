/*
 * Blocking request helper that turns any outcome into a string: the body on a successful response,
 * otherwise "" after logging the URL with the status code or the exception.
 */
package com.welnemex.sdk.core.util;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.io.IOException;

import okhttp3.Response;

/**
 * Sends a server request synchronously on the caller's (worker) thread, as RequestManager does.
 */
public class RequestSender {
    private static final String TAG = "RequestSender";

    /**
     * The response body, or "" when the request failed.
     */
    public static String send(BaseEntity.Request request) {
        try (Response response = RequestManager.getInstance().newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
            BlackLog.showLogE(TAG, "send -> " + request.getRequestUrl() + " : HTTP " + response.code());
        } catch (IOException | IllegalArgumentException e) {
            BlackLog.showLogE(TAG, "send -> " + request.getRequestUrl() + " : " + e);
        }
        return "";
    }
}
