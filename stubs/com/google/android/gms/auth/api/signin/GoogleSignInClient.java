/*
 * Stand-in for Google Sign-In's client. Its sign-in intent opens the stand-in sign-in screen
 * (SignInActivity), whose result carries the local account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(context, false);
        return new Task<>(null, null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.setSignedIn(context, false);
        return new Task<>(null, null);
    }
}
