/*
 * Stand-in for Google Sign-In: one local account. A sign-in result that carries it (the client's
 * sign-in intent handed back) signs it in and is remembered in the app's preferences; no result
 * data means the user cancelled (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "signInAccount";
    private static final String PREFS = "google_sign_in_stand_in";

    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        boolean signedIn = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("signed_in", false);
        return signedIn ? new GoogleSignInAccount() : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ACCOUNT)) {
            return new Task<>(null, new ApiException(12501, "Sign in cancelled"));
        }
        // The account is remembered only after getClient has set appContext. Without that, the
        // task still succeeds but getLastSignedInAccount stays null, unlike Google Sign-In, which
        // keeps the account.
        if (appContext != null) {
            setSignedIn(appContext, true);
        }
        return new Task<>(new GoogleSignInAccount(), null);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("signed_in", signedIn).apply();
    }
}
