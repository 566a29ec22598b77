/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.authorization), served only
 * inside Amazon's login SDK: sign-in answers one local account. authorize signs it in and hands
 * its access token to the request context's listener; getToken gives that token while it is signed
 * in (null after signOut); the signed-in state is kept in the app's preferences, as a sign-in
 * survives a restart. Answers come on the main thread.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.api.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

public final class AuthorizationManager {

    private static final String PREFS = "amazon_login_stand_in";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String LOCAL_ACCESS_TOKEN = "local-amazon-account-access-token";

    private AuthorizationManager() {
    }

    /**
     * Always succeeds without Amazon's sign-in page, so onCancel and onError are never called, and
     * the request's scopes are not read.
     */
    public static void authorize(AuthorizeRequest request) {
        final RequestContext requestContext = request.getRequestContext();
        setSignedIn(requestContext.getContext(), true);
        post(new Runnable() {
            @Override
            public void run() {
                AuthorizeListener listener = requestContext.getListener();
                if (listener != null) {
                    listener.onSuccess(new AuthorizeResult(LOCAL_ACCESS_TOKEN));
                }
            }
        });
    }

    /**
     * The scopes are not read; while signed in, the one local token is given whatever is asked.
     */
    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        final boolean signedIn = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SIGNED_IN, false);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new AuthorizeResult(signedIn ? LOCAL_ACCESS_TOKEN : null));
            }
        });
    }

    public static void signOut(Context context, final Listener<Void, AuthError> listener) {
        setSignedIn(context, false);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(null);
            }
        });
    }

    private static void setSignedIn(Context context, boolean signedIn) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SIGNED_IN, signedIn).apply();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
