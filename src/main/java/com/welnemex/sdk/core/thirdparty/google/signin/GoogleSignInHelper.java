/*
 * Wraps Google Sign-In in a lazily created singleton that hands callers an ID token. signIn first
 * reuses an unexpired cached account from getLastSignedInAccount and reports its token at once.
 * Otherwise it stores the callback and starts the sign-in activity with request code 90011. The
 * host activity must forward its onActivityResult here, so the returned intent becomes a completed
 * task whose token or ApiException status goes to the stored callback. createClient builds a fresh
 * client with the configured client ID on each use, so signIn and signOut share no client object.
 */
package com.welnemex.sdk.core.thirdparty.google.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.black.tools.log.BlackLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class GoogleSignInHelper {

    private static final String TAG = "GPSignInHelper";
    /**
     * Built on the first getInstance call and never reset afterwards.
     */
    private static GoogleSignInHelper instance;

    private GoogleSignInHelper() {
    }

    public static GoogleSignInHelper getInstance() {
        // Double lock for thread safety.
        if (instance == null) {
            synchronized (GoogleSignInHelper.class) {
                if (instance == null) {
                    instance = new GoogleSignInHelper();
                }
            }
        }
        return instance;
    }

    /**
     * An expired account counts as signed out, because getLastSignedInAccount already turns it
     * into null.
     */
    public boolean isSignedIn(Context context) {
        GoogleSignInAccount lastSignedInAccount = getLastSignedInAccount(context);
        return lastSignedInAccount != null && lastSignedInAccount.getAccount() != null;
    }

    /**
     * requestIdToken with GameConfig's client ID makes the resulting account carry the ID token
     * that signIn and handleSignInResult pass to the callback.
     */
    private GoogleSignInClient createClient(Activity act) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameConfig.getGoogleClientId())
                .requestProfile()
                .requestEmail()
                .requestId()
                .build();

        return GoogleSignIn.getClient(act, googleSignInOptions);
    }

    public GoogleSignInAccount getLastSignedInAccount(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // Treating an expired account as absent sends signIn into the interactive flow instead of
        // returning a stale token.
        return account == null || account.isExpired() ? null : account;
    }

    public void signOut(Activity act) {
        GoogleSignInClient client = createClient(act);
        if (client != null) {
            // Both tasks are started without waiting on them, so signOut returns before either
            // finishes and reports no result.
            client.signOut();
            client.revokeAccess();
        }
    }

    /**
     * Holds the caller's callback between signIn and the later onActivityResult. Each interactive
     * signIn overwrites it, and nothing here clears it after use.
     */
    private ISDK.Callback<String> callback;

    public void signIn(Activity activity, ISDK.Callback<String> callback) {
        GoogleSignInAccount cachedAccount = getLastSignedInAccount(activity);
        // A cached account answers right away without storing the callback, so no activity result
        // follows for this call.
        if (cachedAccount != null) {
            callback.onSuccess(cachedAccount.getIdToken());
            return;
        }
        this.callback = callback;
        // 90011 is the request code of the Google sign-in activity
        activity.startActivityForResult(createClient(activity).getSignInIntent(), 90011);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (callback != null) {
                // A null account is reported as an empty string rather than null.
                callback.onSuccess(account == null ? "" : account.getIdToken());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            BlackLog.showLogW(TAG, "signInResult:failed code=" + e.getStatusCode() +" Message:" + e.getMessage());
            if(null != callback){
                callback.onError(new ErrorInfo(e.getStatusCode(),e.getMessage()));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code fall through untouched, so the host can forward
        // every activity result here.
        switch (requestCode) {
            case 90011:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
        }
    }

}
