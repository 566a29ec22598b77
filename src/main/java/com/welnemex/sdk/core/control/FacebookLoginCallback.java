/*
 * Receives the outcome of a full Facebook login started by LoginFlow.doFacebookLogin and passes it
 * to that flow. A token becomes a facebook GuestLoginRequest through executeLogin, and errors and
 * cancels become -1003 failures through onModelFail.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.welnemex.sdk.core.request.UserRequests.GuestLoginRequest;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

class FacebookLoginCallback implements ISDK.Callback<String> {
    final Activity act;
    final LoginControl.LoginFlow flow;
    final ISDK.Callback callback;

    FacebookLoginCallback(LoginControl.LoginFlow flow, Activity act, ISDK.Callback callback) {
        this.flow = flow;
        this.act = act;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        // If the SDK still reports a session when the user cancels, it is logged out and the whole
        // login is retried one second later through DelayedFacebookRetry, so the attempt does not
        // fail.
        if (FacebookApi.getInstance().isLogin(act)) {
            FacebookApi.getInstance().logOut(act);
            new Thread(new DelayedFacebookRetry(this)).start();
        } else {
            String errorMessage = String.format(LoginControl.USER_CANCEL_MESSAGE, "Facebook");
            flow.onModelFail(new ErrorInfo(-1003, errorMessage));
        }
    }

    @Override
    public void onError(ErrorInfo error) {
        flow.onModelFail(new ErrorInfo(-1003, (null != error) ? error.toString() : "Null"));
    }

    @Override
    public void onSuccess(String token) {
        flow.executeLogin(new GuestLoginRequest(act, "facebook", token));
    }
}
