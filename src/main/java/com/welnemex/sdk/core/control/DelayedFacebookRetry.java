/*
 * Waits one second on a background thread, then posts a FacebookLoginRetryTask to the owner
 * activity's UI thread to restart Facebook login.
 */
package com.welnemex.sdk.core.control;

class DelayedFacebookRetry implements Runnable {
    final FacebookLoginCallback owner;

    DelayedFacebookRetry(FacebookLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            owner.act.runOnUiThread(new FacebookLoginRetryTask(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
