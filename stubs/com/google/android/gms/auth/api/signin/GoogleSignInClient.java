/*
 * Stand-in for Google Sign-In's client. Its sign-in intent already carries the local account, so
 * handing that intent back as the activity result (what the sign-in screen would do) signs in.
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
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.LOCAL_EMAIL);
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
