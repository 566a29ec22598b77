/*
 * Stand-in for Google Sign-In's account: the one local account the stand-in signs in.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    static final String LOCAL_EMAIL = "player@localhost";
    static final String LOCAL_ID_TOKEN = "local-google-id-token";

    public String getIdToken() {
        return LOCAL_ID_TOKEN;
    }

    public Account getAccount() {
        return new Account(LOCAL_EMAIL, "com.google");
    }

    public boolean isExpired() {
        return false;
    }
}
