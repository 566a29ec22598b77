/*
 * Wraps the Naver OAuth login library in a singleton SdkBase. Each entry point first checks
 * isClassRun, so a missing Naver or Gson library makes the call do nothing or report
 * SDK_NOT_AVAILABLE. When GameConfig enables web login control, logOut, quickLogin and startLogin
 * hand off to WebLoginControl with the "naver" key and skip the library altogether. init
 * configures the shared OAuthLogin instance with the client ID and secret from GameConfig, and the
 * other methods then use that instance. startLogin reports through LoginHandler once the login
 * activity finishes, while quickLogin and logOut do their library work on new background threads.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.config.LogConfig;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class NaverApi extends SdkBase {

    public static final String TAG = "NaverApi";
    private static NaverApi instance;

    private NaverApi() {
    }

    public static NaverApi getInstance() {
        // Double lock for thread safety.
        if (instance == null) {
            synchronized (NaverApi.class) {
                if (instance == null) {
                    instance = new NaverApi();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        super.init();

        // Passes a frame of the current stack to SdkBase.isClassRun. A false result returns before
        // OAuthLogin is configured.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        BlackLog.showLogD(TAG, "OAuthLogin.getVersion() = " + OAuthLogin.getVersion());

        OAuthLogin.getInstance().init(ctx, GameConfig.getNaverClientId(),
                GameConfig.getNaverClientSecret(), "Naver Account");
        OAuthLogin.getInstance().showDevelopersLog(LogConfig.showLog);
    }

    /**
     * Ignores requiredClass and always checks OAuthLogin and Gson. When either library is absent,
     * touching its class throws NoClassDefFoundError, which is caught here and turned into false
     * so callers skip the feature.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... requiredClass) {
        try {
            return super.isClassRun(stackTraceElement, OAuthLogin.class, Gson.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }


    /**
     * Being static, it keeps only the context and callback it is given and holds no reference to
     * the NaverApi instance.
     */
    private static class LoginHandler extends OAuthLoginHandler {

        private final ISDK.Callback<String> callback;
        private final Context context;

        LoginHandler(Context ctx, ISDK.Callback<String> callback) {
            this.context = ctx;
            this.callback = callback;
        }

        /**
         * The Naver library calls this with the login outcome. On success it reads the stored
         * token back from OAuthLogin; on failure it maps the last error code to onCancel, to
         * onError, or to no call at all.
         */
        @Override
        public void run(boolean success) {

            BlackLog.showLogI(TAG, "LoginHandler run -> success = " + success);

            if (callback != null) {
                if (success) {
                    String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                    String refreshToken = OAuthLogin.getInstance().getRefreshToken(context);
                    long expiresAt = OAuthLogin.getInstance().getExpiresAt(context);
                    String tokenType = OAuthLogin.getInstance().getTokenType(context);
                    String state = OAuthLogin.getInstance().getState(context).toString();

                    // Tokens are logged only as *** or empty, so their values stay out of this log
                    // line.
                    BlackLog.showLogI(TAG, "LoginHandler -> accessToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***")
                            + ", refreshToken=" + (TextUtils.isEmpty(refreshToken) ? "" : "***")
                            + ", expiresAt=" + expiresAt + ", tokenType=" + tokenType + ", state=" + state);

                    // A success with no stored access token still ends in TOKEN_EMPTY rather than
                    // onSuccess.
                    if (TextUtils.isEmpty(accessToken)) {
                        callback.onError(ErrorCodes.TOKEN_EMPTY);
                    } else {
                        callback.onSuccess(accessToken);
                    }
                } else {
                    String errorCode = OAuthLogin.getInstance().getLastErrorCode(context).getCode();
                    String errorDescKey = OAuthLogin.getInstance().getLastErrorCode(context).getDesc();
                    String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(context);

                    BlackLog.showLogE(TAG, "LoginHandler -> errorCode=" + errorCode + ", errorCodeDesc=" + errorDescKey + ", errorDesc=" + errorDesc);

                    // For activity_is_single_task the callback receives nothing, so a caller
                    // waiting on it is not released by this handler.
                    if ("activity_is_single_task".equals(errorCode)) {
                        // This error code is not reported to the callback.
                    } else if ("user_cancel".equals(errorCode)) {
                        callback.onCancel();
                    } else {
                        // Any other error is wrapped with the Naver code and description joined
                        // into the message as "ErrorCode:<code> -> <desc>".
                        callback.onError(new ErrorInfo(-5600, "ErrorCode:" + errorCode + " -> " + errorDesc));
                    }
                }
            }
        }

    }

    /**
     * 登出
     */
    public void logOut(final Activity act) {

        // Web login control is checked before the library check, so this path runs even when the
        // Naver library is missing.
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.logOut(act, "naver");
            return;
        }

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        BlackLog.showLogD(TAG, "logOut() ");
        // With no stored access token there is nothing to log out, so no thread is started.
        if (TextUtils.isEmpty(OAuthLogin.getInstance().getAccessToken(act))) {
            return;
        }

        // The logout and token deletion run on a new thread. Their outcome is only logged, and the
        // caller is never told the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthLogin.getInstance().logout(act);
                boolean isSuccessDeleteToken = OAuthLogin.getInstance().logoutAndDeleteToken(act);
                if (isSuccessDeleteToken) {
                    BlackLog.showLogD(TAG, "logOut logoutAndDeleteToken -> success");
                } else {
                    BlackLog.showLogE(TAG, "logOut logoutAndDeleteToken -> errorCode:" + OAuthLogin.getInstance().getLastErrorCode(act)
                            + " errorDesc:" + OAuthLogin.getInstance().getLastErrorDesc(act));
                }
            }
        }).start();
    }

    /**
     * 快速登录
     */
    public void quickLogin(final Activity act, final ISDK.Callback<String> callback) {
        // As in logOut, the web path comes before the library check and receives the caller's
        // callback unchanged.
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.quickLogin(act, "naver", callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.SDK_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
        // Null arguments are only logged, and no callback is made, unlike the unavailable-library
        // case above, which reports an error.
        if (act == null || callback == null) {
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
            return;
        }

        // refreshAccessToken runs on a new thread, and the callback is invoked on that same thread
        // rather than the UI thread. An empty token becomes TOKEN_EMPTY.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accessToken = OAuthLogin.getInstance().refreshAccessToken(act);
				if(TextUtils.isEmpty(accessToken)){
					callback.onError(ErrorCodes.TOKEN_EMPTY);
				} else {
					callback.onSuccess(accessToken);
				}
            }
        }).start();
    }

    /**
     * 登录
     */
    public void startLogin(final Activity act, final ISDK.Callback<String> callback) {
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.startLogin(act, "naver", TAG, callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.SDK_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
        if (act == null || callback == null) {
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
            return;
        }

        // LoginHandler receives the outcome once the Naver login activity finishes and forwards it
        // to the callback.
        OAuthLogin.getInstance().startOauthLoginActivity(act, new LoginHandler(act, callback));
    }

}
