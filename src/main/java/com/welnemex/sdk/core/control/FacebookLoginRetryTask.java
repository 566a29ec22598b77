/*
 * Runs on the UI thread and restarts Facebook login on the original flow, using its saved activity
 * and callback.
 */
package com.welnemex.sdk.core.control;

class FacebookLoginRetryTask implements Runnable {
    final DelayedFacebookRetry retry;

    FacebookLoginRetryTask(DelayedFacebookRetry retry) {
        this.retry = retry;
    }

    @Override
    public void run() {
        retry.owner.flow.doFacebookLogin(retry.owner.act, retry.owner.callback);
    }
}
