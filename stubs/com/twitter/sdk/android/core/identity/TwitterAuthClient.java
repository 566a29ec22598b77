/*
 * Stand-in for Twitter Kit's login: no login screen; authorize signs in one local account at once
 * and answers the callback on the main thread.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /**
     * The activity is unused and failure is never called, while Twitter Kit starts its login from
     * the activity.
     */
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final Result<TwitterSession> result = TwitterCore.signInLocalAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(result);
            }
        });
    }
}
