/*
 * Runs Login with Amazon for the SDK login flow and turns every outcome into an ISDK.Callback
 * answer posted to an activity's UI thread. onCreate builds one RequestContext whose listener
 * serves every interactive login. startLogin stores the activity and callback in fields that this
 * listener reads when Amazon answers; the listener then clears the callback. quickLogin and logOut
 * use only their own arguments, so they can run while an interactive login waits. All three notify
 * helpers drop the answer when the activity or the callback is missing.
 */
package com.welnemex.sdk.core.thirdparty.amazon.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.api.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Login with Amazon. The success value is the Amazon access token, which the login flow sends to
 * the SDK server. Every result is delivered on the UI thread of the activity that asked.
 */
public class AmazonAuthHelper {

    private static final String TAG = "AmazonAuthHelper";
    /**
     * Created lazily by getInstance and kept for the process, so the pending login state below is
     * shared by every caller.
     */
    private static AmazonAuthHelper instance;

    /**
     * Built by onCreate, or by the first startLogin when onCreate never ran; its registered
     * listener is the only receiver of interactive login results.
     */
    private RequestContext requestContext;
    /**
     * The interactive login waiting for its result; a second startLogin before the result replaces
     * it.
     */
    private Activity activity;
    /**
     * Callback of the pending interactive login; set to null after the first result, so a stray
     * later result finds no callback and the notify helpers drop it.
     */
    private ISDK.Callback<String> callback;

    private AmazonAuthHelper() {
    }

    public static AmazonAuthHelper getInstance() {
        if (instance == null) {
            synchronized (AmazonAuthHelper.class) {
                if (instance == null) {
                    instance = new AmazonAuthHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the interactive login to the game activity; its results reach the pending callback.
     */
    public void onCreate(Activity act) {
        // Calling onCreate again replaces the context; later logins are built on the new one and
        // answered by its listener.
        requestContext = RequestContext.create(act);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                BlackLog.showLogD(TAG, "authorize onSuccess");
                // notifyToken turns an empty token into TOKEN_EMPTY, so a successful authorize
                // does not always reach onSuccess.
                notifyToken(activity, callback, result.getAccessToken());
                callback = null;
            }

            @Override
            public void onError(AuthError error) {
                BlackLog.showLogE(TAG, "authorize onError -> " + error.getMessage());
                notifyError(activity, callback, new ErrorInfo(-5300, "AuthError -> " + error.getMessage()));
                callback = null;
            }

            @Override
            public void onCancel(AuthCancellation cancellation) {
                BlackLog.showLogW(TAG, "authorize onCancel -> " + cancellation.getDescription());
                notifyCancel(activity, callback);
                callback = null;
            }
        });
    }

    /**
     * Hands the activity's resume to the request context, which is where the Login with Amazon SDK
     * delivers pending authorize results. Before onCreate there is no context and nothing happens.
     */
    public void onResume() {
        if (requestContext != null) {
            requestContext.onResume();
        }
    }

    public void startLogin(Activity act, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "startLogin()");
        // Set before authorize runs, because the listener reads both fields when Amazon answers.
        this.activity = act;
        this.callback = callback;
        // A login asked before onCreate binds to the asking activity.
        if (requestContext == null) {
            onCreate(act);
        }
        // Only the profile scope is asked; the result carries the access token that notifyToken
        // forwards.
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(ProfileScope.profile())
                .build());
    }

    /**
     * Silent: the token of the account already signed in; none signed in gives TOKEN_EMPTY.
     */
    public void quickLogin(final Activity act, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "quickLogin()");
        // Uses its own act and callback, so a silent check is answered independently of a pending
        // interactive login.
        AuthorizationManager.getToken(act, new Scope[]{ProfileScope.profile()}, new Listener<AuthorizeResult, AuthError>() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                notifyToken(act, callback, result.getAccessToken());
            }

            @Override
            public void onError(AuthError error) {
                BlackLog.showLogE(TAG, "getToken onError -> " + error.getMessage());
                notifyError(act, callback, new ErrorInfo(-5300, "AuthError -> " + error.getMessage()));
            }
        });
    }

    /**
     * The outcome is only logged.
     */
    public void logOut(Context context) {
        // Needs only the given context, so it works even before onCreate has built a request
        // context.
        AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void result) {
                BlackLog.showLogD(TAG, "signOut onSuccess");
            }

            @Override
            public void onError(AuthError error) {
                BlackLog.showLogE(TAG, "signOut onError -> " + error.getMessage());
            }
        });
    }

    private void notifyToken(Activity act, ISDK.Callback<String> cb, String accessToken) {
        // Checked before the null checks: a null or empty token is reported as
        // ErrorCodes.TOKEN_EMPTY through notifyError, which applies the same null checks.
        if (TextUtils.isEmpty(accessToken)) {
            notifyError(act, cb, ErrorCodes.TOKEN_EMPTY);
            return;
        }
        if (act == null || cb == null) {
            return;
        }
        // runOnUiThread runs the callback at once when already on the UI thread and queues it
        // otherwise.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(accessToken);
            }
        });
    }

    private void notifyError(Activity act, ISDK.Callback<String> cb, ErrorInfo error) {
        // A missing activity or callback leaves nobody to answer, so the error is dropped without
        // a log.
        if (act == null || cb == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.onError(error);
            }
        });
    }

    private void notifyCancel(Activity act, ISDK.Callback<String> cb) {
        if (act == null || cb == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.onCancel();
            }
        });
    }
}
