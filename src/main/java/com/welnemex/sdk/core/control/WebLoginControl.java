/*
 * Runs a browser-based login. startLogin registers a LoginListener keyed by login type and tag,
 * then opens the web login URL. The browser later returns through a scheme intent that
 * handleSchemeIntent reads. It saves any access token in PreferenceStore under "WebAccessToken_"
 * plus the type and fires the matching listener. isLogin and quickLogin read that saved token,
 * logOut and clearAccessToken delete it, and cancelPendingLogin ends a wait early.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.HashMap;

public class WebLoginControl {

    /**
     * Each callback below ends by removing its own entry from loginListeners. onFail receives the
     * page's error text.
     */
    public interface LoginListener {

        void onSuccess(String accessToken);

        void onCancel();

        void onFail(String error);
    }

    private final static String TAG = "WebLoginControl";


    /**
     * obtain token by Login：打开登录页面，登录验证后，注册监听，通过后期的AccessToken Intent
     * 跳转到SDK，然后SDK自动取出AccessToken
     */
    public static void startLogin(Activity activity, String loginType, String tag,
                                  final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "startLogin -> loginType:" + loginType + " tag:" + tag);
        String webLoginUrl = IConfig.getWebLoginUrl(loginType, GameConfig.getGameId());

        // The tag is added only to a non-empty URL. The result is then checked as a URL before any
        // listener is registered.
        if (!TextUtils.isEmpty(webLoginUrl)) {
            webLoginUrl = webLoginUrl + "&tag=" + tag;
        }

        if (!EmailValidator.isUrl(webLoginUrl)) {
            ErrorInfo error = ErrorCodes.INVALID_WEB_LOGIN_URL;
            if (callback != null) {
                callback.onError(error);
            }
            BlackLog.showLogI(TAG, "startLogin Callback.onError() -> loginType:" + loginType, error);
            return;
        }

        LoginListener loginListener = new LoginListener() {

            @Override
            public void onSuccess(String accessToken) {
                if (callback != null) {
                    callback.onSuccess(accessToken);
                    BlackLog.showLogI(TAG, "startLogin Callback.onSuccess -> loginType: " + loginType + " accessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                }

                removeListener(loginType, tag);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                    BlackLog.showLogI(TAG, "startLogin Callback.onCancel() -> loginType:" + loginType);
                }

                removeListener(loginType, tag);
            }

            @Override
            public void onFail(String error) {
                if (callback != null) {
                    // -1025 is the same code quickLogin uses when no token is stored.
                    ErrorInfo errorInfo = new ErrorInfo(-1025, error);
                    callback.onError(errorInfo);
                    BlackLog.showLogI(TAG, "startLogin Callback.onError() -> loginType:" + loginType, errorInfo);
                }

                removeListener(loginType, tag);
            }
        };

        // A second startLogin with the same type and tag overwrites the earlier listener, so only
        // the newest callback hears the result.
        addListener(loginType, tag, loginListener);

        // The listener is registered before the link opens, so a fast return intent finds it.
        AppNavigator.openLinks(activity, webLoginUrl);
        BlackLog.showLogI(TAG, "startLogin OpenUrlControl.openLinks() -> webLoginUrl:" + webLoginUrl);
    }

    /**
     * Logout:
     * 本地删除该平台的 AccessToken
     */
    public static void logOut(Context activity, String loginType) {
        BlackLog.showLogD(TAG, "logOut -> loginType:" + loginType);
        deleteAccessToken(activity, loginType);
    }

    /**
     * 判断该平台是否登录
     * <p>
     * 1.accessToken 存在，说明登录成功过
     */
    public static boolean isLogin(Context activity, String loginType) {
        BlackLog.showLogD(TAG, "isLogin -> loginType:" + loginType);
        String accessToken = readAccessToken(activity, loginType);
        return !TextUtils.isEmpty(accessToken);
    }


    /**
     * 该平台快速登录：读取本地保存的 accessToken，通过 Callback 返回
     */
    public static void quickLogin(Activity context, String loginType, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "quickLogin -> loginType:" + loginType);
        String accessToken = readAccessToken(context, loginType);
        // Any non-empty stored token is returned as is, with no further check.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                ErrorInfo error = new ErrorInfo(-1025, "Access Token Error");
                callback.onError(error);
                BlackLog.showLogI(TAG, "quickLogin Callback.onError() -> loginType:" + loginType, error);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(accessToken);
                BlackLog.showLogI(TAG, "quickLogin Callback.onSuccess() -> loginType:" + loginType + " accessToken:***");
            }
        }
    }

    /**
     * 检查是否收到 AccessToken，并保存数据
     */
    public static boolean handleSchemeIntent(Context context, Intent intent) {
        BlackLog.showLogD(TAG, "isReceiveSchemeIntentAccessToken called");
        if (intent == null) {
            return false;
        }

        Uri data = intent.getData();
        if (data == null) {
            return false;
        }

        // These query parameters of the return URI carry the reply, and the type picks the
        // preference key and the listener.
        String type = data.getQueryParameter("type"); // 平台标识
        String tag = data.getQueryParameter("tag");
        String accessToken = data.getQueryParameter("accessToken");
        String errorMsg = data.getQueryParameter("errorMsg");
        BlackLog.showLogI(TAG, "isReceiveSchemeIntentAccessToken -> loginType:" + type +
                       " tag:" + tag + " accessToken:" + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + " errorMsg:" + errorMsg);

        // Without a type the intent is not treated as a login reply, and the method returns false.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (TextUtils.isEmpty(tag)) {
            // A missing tag becomes empty, so the key "type_" matches a login started with an
            // empty tag.
            tag = "";
        }

        LoginListener listener = getListener(type, tag);
        if (listener != null) {
            // An empty token counts as failure, using "LOGIN ERROR" when the page sent no message.
            // A token is saved only when a matching listener exists, but the method returns true
            // in either case.
            if (TextUtils.isEmpty(accessToken)) {
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "LOGIN ERROR";
                }

                listener.onFail(errorMsg);

            } else {
                saveAccessToken(context, type, accessToken);
                listener.onSuccess(accessToken);
            }
        }

        // Also clears the key when no listener was found; removing a key that is already gone does
        // nothing.
        removeListener(type, tag);

        return true;
    }

    public static void clearAccessToken(Context activity, String loginType) {
        BlackLog.showLogD(TAG, "clearAccessTokenBy -> loginType:" + loginType);
        PreferenceStore.remove(activity, "WebAccessToken_" + loginType);
    }

    private static String readAccessToken(Context activity, String loginType) {
        String accessToken = PreferenceStore.getString(activity, "WebAccessToken_" + loginType, "");
        BlackLog.showLogD(TAG, "readAccessToken -> loginType:" + loginType
                + " accessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
        return accessToken;
    }

    private static void saveAccessToken(Context activity, String loginType, String accessToken) {
        BlackLog.showLogD(TAG, "saveAccessToken -> loginType:" + loginType + " accessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
        PreferenceStore.putString(activity, "WebAccessToken_" + loginType, accessToken);
    }

    private static void deleteAccessToken(Context activity, String loginType) {
        BlackLog.showLogD(TAG, "deleteAccessToken -> loginType:" + loginType);
        PreferenceStore.remove(activity, "WebAccessToken_" + loginType);
    }

    private static String buildListenerKey(String loginType, String tag) {
        // Example: type "mail" with tag "1" gives "mail_1", and an empty tag gives "mail_".
        return loginType + "_" + tag;
    }

    /**
     * Static and without locking. An entry lives until its listener fires, cancelPendingLogin
     * runs, or handleSchemeIntent removes it.
     */
    private static final HashMap<String, LoginListener> loginListeners = new HashMap<>();

    private static boolean addListener(String loginType, String tag, LoginListener listener) {
        try {
            loginListeners.put(buildListenerKey(loginType, tag), listener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static LoginListener getListener(String loginType, String tag) {
        String key = buildListenerKey(loginType, tag);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return loginListeners.get(key);
    }

    public static boolean removeListener(String loginType, String tag) {
        try {
            loginListeners.remove(buildListenerKey(loginType, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void cancelPendingLogin(String loginType, String tag) {
        BlackLog.showLogD(TAG, "noLongerWaitToAccessListen -> loginType:" + loginType + " tag:" + tag);
        LoginListener listener = getListener(loginType, tag);
        if (listener != null) {
            // The listener's onCancel already removes its entry. The removal below covers the case
            // where no listener was found.
            listener.onCancel();
        }

        removeListener(loginType, tag);
    }

}
