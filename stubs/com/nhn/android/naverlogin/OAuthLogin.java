/*
 * Stand-in for Naver login (com.nhn.android.naverlogin), served only as an AAR: the members the
 * project calls. A login answers one local account at once (no login screen); its tokens are kept
 * in the app's preferences, as a login survives a restart, until logout.
 * Only a test's own call makes the user cancel: setUserCancelForTest(true) makes every later
 * login end with run(false) and the last error code "user_cancel".
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {

    private static final String PREFS = "naver_login_stand_in";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_AT = "expires_at";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private static boolean userCancel;

    private String clientId;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "local-stand-in";
    }

    /** Test hook: true makes every later login cancelled by the user; false (the default) logs in. */
    public static void setUserCancelForTest(boolean cancel) {
        userCancel = cancel;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        // Only the client id is kept here; the secret and name are ignored, while Naver login uses
        // them when it asks for tokens.
        this.clientId = clientId;
    }

    /**
     * Does nothing here, while Naver login turns its developer logging on or off.
     */
    public void showDevelopersLog(boolean show) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (userCancel) {
            lastErrorCode = OAuthErrorCode.USER_CANCEL;
            handler.sendEmptyMessage(0);
            return;
        }
        saveTokens(activity, "local-naver-refresh-token");
        lastErrorCode = OAuthErrorCode.NONE;
        handler.sendEmptyMessage(1);
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString(KEY_REFRESH_TOKEN, null);
    }

    /** Seconds since the epoch. */
    public long getExpiresAt(Context context) {
        return prefs(context).getLong(KEY_EXPIRES_AT, 0);
    }

    public String getTokenType(Context context) {
        return getAccessToken(context) != null ? "bearer" : null;
    }

    public OAuthLoginState getState(Context context) {
        if (clientId == null) {
            return OAuthLoginState.NEED_INIT;
        }
        return getRefreshToken(context) != null ? OAuthLoginState.OK : OAuthLoginState.NEED_LOGIN;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode.getDesc();
    }

    /** Blocking: a new access token from the refresh token, or null when nobody is logged in. */
    public String refreshAccessToken(Context context) {
        String refreshToken = getRefreshToken(context);
        if (refreshToken == null) {
            lastErrorCode = OAuthErrorCode.NO_REFRESH_TOKEN;
            return null;
        }
        lastErrorCode = OAuthErrorCode.NONE;
        return saveTokens(context, refreshToken);
    }

    /** Forgets the tokens on this device. */
    public void logout(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** Blocking: the tokens are revoked and forgotten. */
    public boolean logoutAndDeleteToken(Context context) {
        // Clears only the tokens on this device and always returns true; Naver login also asks its
        // server to delete the token and returns false when that fails.
        prefs(context).edit().clear().apply();
        lastErrorCode = OAuthErrorCode.NONE;
        return true;
    }

    private String saveTokens(Context context, String refreshToken) {
        String accessToken = "local-naver-access-token-" + System.currentTimeMillis();
        prefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS)
                .apply();
        return accessToken;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
