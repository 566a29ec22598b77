/*
 * Stand-in for Google Sign-In's sign-in screen: it shows nothing and answers at once with the one
 * local account, as the player picking it would.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.LOCAL_EMAIL));
        finish();
    }
}
