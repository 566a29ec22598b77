/*
 * Implements account take-over and third-party account binding through one shared instance. Each
 * public operation either gets a token from a third-party login SDK through OuterLoginClient and
 * then sends a server request, or sends a request directly. Every server call passes through
 * executeRequest, which rejects a request whose URL is still pending and turns non-success
 * responses into errors. The two import methods clear the current game and session data first. On
 * success they save the new login result, update the app open id, and start float-ball and
 * bulletin setup. The Activity held here is replaced on each getInstance call.
 */
package com.welnemex.sdk.core.takeover;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.control.AppOpenIdHelper;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.request.AccountRequests;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class TakeOverClientImpl extends TakeOverClient {
    private static final String TAG = "TakeOverClient";

    /**
     * Used for requests, string resources and third-party logins. Each getInstance call after the
     * first overwrites it, and the anonymous callbacks read this field when they run, so requests
     * still in flight also see the newest Activity.
     */
    private Activity activity;

    /**
     * Single shared instance, created lazily by getInstance under a class lock.
     */
    private static TakeOverClientImpl instance;

    /**
     * Prevent repeated calls to the same interface.
     * 限制不能重复请求相同的接口
     */
    private List<String> pendingRequestUrls;

    /**
     * Private, so instances come only from getInstance.
     */
    private TakeOverClientImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends a request through RequestManager unless a request with the same URL is still
     * outstanding. The URL is the only key, so different operations that build the same URL also
     * block each other. For example, if two calls produce the same URL and the second arrives
     * before the first completes, the second fails at once with code -1 while the first continues.
     */
    private void executeRequest(final BaseEntity.Request request, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "executeRequest() is called");
        // The pending list is created on first use and shared by every operation of the instance.
        if (pendingRequestUrls == null) {
            pendingRequestUrls = new ArrayList<>();
        }
        final String requestUrl = request.getRequestUrl();
        if (pendingRequestUrls.contains(requestUrl)) {
            callback.onError(new ErrorInfo(-1, "Interface cannot be called repeatedly, Please call the new request after the previous interface responds."));
        } else {
            // The URL is marked pending before the request is executed, so a second call made
            // while this one is in flight is rejected.
            pendingRequestUrls.add(requestUrl);
            RequestManager.getInstance().execute(request, new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String content) {
                    // Each terminal branch frees the URL before forwarding the result. Because of
                    // this, a caller may issue the same request again from inside its own callback
                    // without being rejected.
                    pendingRequestUrls.remove(requestUrl);
                    // A transport-level success can still carry a server failure. The parsed
                    // response decides which callback fires, and a failed one reaches the caller
                    // through onError with the server's error.
                    BaseEntity.Response response = new BaseEntity.Response(content);
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess(content);
                        }
                    } else {
                        // Process network request failed
                        if (callback != null) {
                            callback.onError(response.getError());
                        }
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    pendingRequestUrls.remove(requestUrl);
                    // Process network request failed
                    if (callback != null) {
                        callback.onError(errorInfo);
                    }
                }

                @Override
                public void onCancel() {
                    pendingRequestUrls.remove(requestUrl);
                    // Process network request cancel
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Returns the shared instance, creating it on the first call with the given Activity. Later
     * calls keep the instance and its pending-request list but swap in the new Activity.
     */
    public static TakeOverClientImpl getInstance(Activity activity) {
        if (instance == null) {
            synchronized (TakeOverClientImpl.class) {
                if (instance == null) {
                    instance = new TakeOverClientImpl(activity);
                }
            }
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Connect outer user ( login user as binding third ).
     * <p>
     * 添加外部用户，连接上外部账号。
     */
    @Override
    public void connectOuter(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.connectOuter -> loginType:" + loginType);
        // Runs once the third-party SDK returns a token. The token and the login type are sent as
        // a LoginRequest to bind that account on the server. On success the caller receives the
        // login type, not the server content.
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String openToken) {
                AccountRequests.LoginRequest request = new AccountRequests.LoginRequest(activity, loginType, openToken);
                executeRequest(request, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        BlackLog.showLogI(TAG, "connectOuter onSuccess -> " + content);
                        if (callback != null) {
                            callback.onSuccess(loginType);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(TAG, "connectOuter onError -> ErrorInfo:" + (errorInfo != null ? errorInfo.toString() : "Null"));
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                        // If the server refuses the binding, the third-party session just opened
                        // is logged out after the caller is told. Third-party errors and cancels
                        // below do not trigger this logout.
                        LoginControl.logoutByTypeName(activity, loginType);
                    }

                    @Override
                    public void onCancel() {
                        BlackLog.showLogW(TAG, "connectOuter onCancel");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, "connectOuter onError -> ErrorInfo:" + (errorInfo != null ? errorInfo.toString() : "Null"));
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "connectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        // region Open third-party SDK and get the user ID
        switch (loginType) {
            // Only these six type strings start a login. Any other value matches no case, so
            // neither callback is ever called, and a null loginType throws NullPointerException
            // from the string switch.
            case "facebook":
                // A new OuterLoginClient is made for each call; it keeps no state between logins.
                new OuterLoginClient().doFacebookLogin(activity, loginCallback);
                break;

            case "google":
                new OuterLoginClient().doGoogleLogin(activity, loginCallback);
                break;

            case "twitter":
                new OuterLoginClient().doTwitterLogin(activity, loginCallback);
                break;

            case "wechat":
                new OuterLoginClient().doWechatLogin(activity, loginCallback);
                break;

            case "amazon":
                new OuterLoginClient().doAmazonLogin(activity, loginCallback);
                break;

            case "naver":
                new OuterLoginClient().doNaverLogin(activity, loginCallback);
                break;
        }
        // endregion
    }

    /**
     * Disconnect sdk ( disconnect user from outer user and logout ).
     * <p>
     * 断开 SDK 连接（断开外部用户绑定关系，并且登出用户）。
     */
    @Override
    public void disConnectOuter(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.disConnectOuter -> loginType:" + loginType);
        // Asks the server to remove the binding for the given type. The local third-party logout
        // happens only after the server confirms, and after the caller's onSuccess has run.
        AccountRequests.DisconnectRequest request = new AccountRequests.DisconnectRequest(activity, loginType);
        executeRequest(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String content) {
                BlackLog.showLogI(TAG, "disConnectOuter onSuccess -> " + content);
                if (callback != null) {
                    callback.onSuccess(loginType);
                }
                LoginControl.logoutByTypeName(activity, loginType);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // On failure or cancel the third-party session is left as it is.
                BlackLog.showLogE(TAG, "disConnectOuter onError -> ErrorInfo:" + (errorInfo != null ? errorInfo.toString() : "Null"));
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "disConnectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Get account connection status.
     * <p>
     * 获取账号连接状态。
     */
    @Override
    public void getConnectionState(final ISDK.Callback<TakeOverConnectionState> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.getConnectionState ");
        executeRequest(new AccountRequests.ConnectionStateRequest(activity), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String content) {
                // Only the take-over user name and the Twitter connection flag are copied from the
                // server response into the state object handed to the caller.
                AccountRequests.ConnectionStateResponse connectionStateResponse = new AccountRequests.ConnectionStateResponse(content);
                String takeOverUserName = connectionStateResponse.getTakeOverUserName();
                boolean isConnectTwitter = connectionStateResponse.isConnectTwitter();
                TakeOverConnectionState connectionState = new TakeOverConnectionState();
                connectionState.setTakeOverUserName(takeOverUserName);
                connectionState.setConnectTwitter(isConnectTwitter);
                BlackLog.showLogI(TAG, "getConnectionState -> takeOverUserName:" + takeOverUserName +
                        " isConnectTwitter:" + isConnectTwitter);
                callback.onSuccess(connectionState);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Get account that you want to take over.
     * <p>
     * 获取要导入的接管账号。
     *
     * @param password 密码
     */
    @Override
    public void getTakeOverAccount(final String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.getTakeOverAccount -> password:***");

        // Verify password format
        if (!EmailValidator.isValidPassword(password)) {
            // The password format is checked locally before any request. A bad format is reported
            // with code -1, the same code executeRequest uses for a duplicate request, so callers
            // cannot tell these two cases apart by code alone.
            String message = activity.getString(R.string.vsdk_login_password_format_error);
            CustomLog.showLogW(TAG, message);
            callback.onError(new ErrorInfo(-1, message));
            return;
        }

        executeRequest(new AccountRequests.PasswordCheckRequest(activity, password), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String content) {
                AccountRequests.TakeOverAccountResponse takeOverAccountResponse
                        = new AccountRequests.TakeOverAccountResponse(content);
                // The response is checked with isEqualsOfPassword against the entered password.
                // Only a match yields the account's user name; a mismatch is reported with code
                // -2.
                if (takeOverAccountResponse.isEqualsOfPassword(password)) {
                    callback.onSuccess(takeOverAccountResponse.getUserName());
                } else {
                    BlackLog.showLogE(TAG, "getTakeOverAccount -> " + "Password checksum does not pass");
                    callback.onError(new ErrorInfo(-2, "Password checksum does not pass"));//密码校验不通过
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Take over user [method 1] ( account import )
     * <p>
     * Clears the current session data, then imports the given account and logs in with it.
     * <p>
     * 以第一种接管方法，导入账号进行接管。
     *
     * @param account  接管账号
     * @param password 接管账号密码
     */
    @Override
    public void useAccountImport(String account, String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.useAccountImport -> username:" + account
                + " password:***");
        // Existing data is cleared between the two ErrorReporter calls, before the import request
        // is sent. The clearing is not undone if the request later fails or is cancelled.
        ErrorReporter.beforeAccountChange(activity);
        GameInfo.getInstance().clear();
        DataCleaner.getInstance().clear();
        ErrorReporter.afterAccountChange(activity);
        executeRequest(new AccountRequests.AccountImportRequest(activity, account, password), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String content) {
                // The same response body is read twice: once as user info to store the login
                // result, and once as an import response for the app open id and token.
                LoginControl.saveLoginResult(activity, new UserRequests.UserInfoResponse(content), null, null);
                AccountRequests.ImportResponse importResponse = new AccountRequests.ImportResponse(content);
                String appOpenId = importResponse.getAppOpenId();
                String token = importResponse.getToken();
                // updateAppOpenId is called inside this log message, so its side effect depends on
                // this line. Removing or rewriting the log call would skip the update.
                BlackLog.showLogI(TAG, "appOpenId:" + appOpenId
                        + " updateAppOpenId:" + AppOpenIdHelper.updateAppOpenId(activity, appOpenId));
                // The caller receives the token before float-ball and bulletin setup run, so those
                // steps start only after the caller's onSuccess returns.
                callback.onSuccess(token);
                FloatBallControl.afterLogin();
                BulletinControl.fetchBulletinConfig(activity);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // On failure the session is cleared through clearSessionIf with false. A cancel
                // instead reinitialises LoginControl.
                LoginControl.clearSessionIf(false);
                callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                LoginControl.init();
                callback.onCancel();
            }
        });
    }

    /**
     * Take over user [method 2] ( outer user import )
     * <p>
     * Clears the current session data, then authorizes with the third-party platform and
     * imports its user to the server to log in.
     * <p>
     * 以第二种接管方法，导入外部账号进行接管。
     *
     * @param loginType 登录方式（facebook，google，twitter，wechat，amazon，naver）
     */
    @Override
    public void useOuterImport(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.useOuterImport -> loginType:" + loginType);

        // Uses the same clearing order as useAccountImport, with a logout of the chosen
        // third-party type placed inside it. That type is therefore signed out before the
        // third-party login below starts.
        ErrorReporter.beforeAccountChange(activity);

        // Log out of the given login type first.
        LoginControl.logoutByTypeName(activity, loginType);

        GameInfo.getInstance().clear();

        DataCleaner.getInstance().clear();

        ErrorReporter.afterAccountChange(activity);

        // Runs with the token from the third-party login and sends it, with the login type, as an
        // outer import request. Third-party errors and cancels are forwarded without further
        // cleanup, so the data cleared above stays cleared.
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String openToken) {
                AccountRequests.OuterImportRequest outerImportRequest
                        = new AccountRequests.OuterImportRequest(activity, loginType, openToken);

                executeRequest(outerImportRequest, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onSuccess data:" + content);
                        // Success handling matches useAccountImport: store the login result,
                        // update the app open id (again inside the log call), return the token,
                        // then run float-ball and bulletin setup.
                        LoginControl.saveLoginResult(activity, new UserRequests.UserInfoResponse(content), null, null);
                        AccountRequests.ImportResponse importResponse = new AccountRequests.ImportResponse(content);
                        String appOpenId = importResponse.getAppOpenId();
                        String token = importResponse.getToken();
                        BlackLog.showLogI(TAG, "useOuterImport -> " + "appOpenId:" + appOpenId
                                + " updateAppOpenId:" + AppOpenIdHelper.updateAppOpenId(activity, appOpenId));
                        callback.onSuccess(token);
                        FloatBallControl.afterLogin();
                        BulletinControl.fetchBulletinConfig(activity);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onError error:" + errorInfo.toString());
                        // A server failure clears the session, informs the caller, and then also
                        // logs out of the third-party type used for this import.
                        LoginControl.clearSessionIf(false);
                        callback.onError(errorInfo);
                        LoginControl.logoutByTypeName(activity, loginType);
                    }

                    @Override
                    public void onCancel() {
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onCancel");
                        LoginControl.init();
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };

        // region Open third-party SDK and get the user ID
        switch (loginType) {
            // Uses the same six-way dispatch as connectOuter. An unknown type leaves the callback
            // uncalled even though the account data above has already been cleared.
            case "facebook":
                new OuterLoginClient().doFacebookLogin(activity, loginCallback);
                break;

            case "google":
                new OuterLoginClient().doGoogleLogin(activity, loginCallback);
                break;

            case "twitter":
                new OuterLoginClient().doTwitterLogin(activity, loginCallback);
                break;

            case "wechat":
                new OuterLoginClient().doWechatLogin(activity, loginCallback);
                break;

            case "amazon":
                new OuterLoginClient().doAmazonLogin(activity, loginCallback);
                break;

            case "naver":
                new OuterLoginClient().doNaverLogin(activity, loginCallback);
                break;
        }
        // endregion
    }

    /**
     * Client that logs in through the third-party SDKs.
     */
    static class OuterLoginClient {
        private final String tag = "OuterLoginClient";

        /**
         * Private, but still reachable from the enclosing class because this class is nested in
         * it.
         */
        private OuterLoginClient() {
        }

        /**
         * Do native login operations by Facebook SDK.
         * <p>
         * 执行 Facebook 登录操作。
         */
        public void doFacebookLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doFacebookLogin() is called");
            // If LoginControl reports that the stored login type matches the given code, the SDK's
            // quick login runs with the caller's callback. Otherwise a full login runs with
            // FacebookLoginCallback, which adds a retry on cancel.
            if (LoginControl.isLoginTypeMatched(activity, 2)) {
                FacebookApi.getInstance().quickLogin(activity, callback);
            } else {
                FacebookApi.getInstance().startLogin(activity, new FacebookLoginCallback(this, callback, activity));
            }
        }

        /**
         * Wraps the caller's callback for a full Facebook login. Success and error pass straight
         * through, while a cancel may trigger a logout and a delayed retry. It keeps the client,
         * callback and Activity so the retry can call doFacebookLogin again with the same
         * arguments.
         */
        static class FacebookLoginCallback implements ISDK.Callback<String> {
            final OuterLoginClient outerClient;
            final ISDK.Callback<String> callback;
            final Activity activity;

            FacebookLoginCallback(OuterLoginClient outerClient, ISDK.Callback<String> callback, Activity activity) {
                this.outerClient = outerClient;
                this.callback = callback;
                this.activity = activity;
            }

            @Override
            public void onSuccess(String openId) {
                callback.onSuccess(openId);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                // If still logged in, log out and retry the login.
                // 判断当前登录状态，如果已登录，则退出登录并重新登录。
                if (FacebookApi.getInstance().isLogin(activity)) {
                    FacebookApi.getInstance().logOut(activity);

                    // Wait one second, then retry the login on the UI thread.
                    // 等待 1 秒钟后重新登录。
                    new Thread(new FacebookRetryRunnable(this)).start();
                } else {
                    // The caller sees onCancel only when the SDK reports no active login. On the
                    // retry path the caller's callback receives the outcome of the retried login
                    // instead.
                    callback.onCancel();
                }
            }

            /**
             * Background task for the retry: it sleeps 1000 ms off the UI thread, then posts
             * FacebookLoginRetryRunnable to the Activity's UI thread.
             */
            static class FacebookRetryRunnable implements Runnable {
                final FacebookLoginCallback loginCallback;

                FacebookRetryRunnable(FacebookLoginCallback loginCallback) {
                    this.loginCallback = loginCallback;
                }

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        loginCallback.activity.runOnUiThread(new FacebookLoginRetryRunnable(this));
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the retry is never posted and the caller's
                        // callback receives nothing for this login.
                        e.printStackTrace();
                    }
                }

                /**
                 * UI-thread step of the retry. It reads the client, Activity and callback through
                 * the chain of references and calls doFacebookLogin, which again chooses between
                 * quick and full login. A new FacebookLoginCallback is made each time, so another
                 * cancel while still logged in repeats the cycle.
                 */
                static class FacebookLoginRetryRunnable implements Runnable {
                    final FacebookRetryRunnable retryRunnable;

                    FacebookLoginRetryRunnable(FacebookRetryRunnable retryRunnable) {
                        this.retryRunnable = retryRunnable;
                    }

                    @Override
                    public void run() {
                        retryRunnable.loginCallback.outerClient.doFacebookLogin(
                                retryRunnable.loginCallback.activity,
                                retryRunnable.loginCallback.callback);
                    }
                }
            }
        }

        /**
         * Do native login operations by Google SDK.
         * <p>
         * 执行 Google 登录操作。
         */
        public void doGoogleLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doGoogleLogin() is called");
            // Uses the same choice as Facebook: quick login when LoginControl reports a match for
            // this code, else a full login. The caller's callback is passed through unchanged,
            // with no retry on cancel.
            if (LoginControl.isLoginTypeMatched(activity, 3)) {
                GoogleApi.getInstance().quickLogin(activity, callback);
            } else {
                GoogleApi.getInstance().startLogin(activity, callback);
            }
        }

        /**
         * Do native login operations by Wechat SDK.
         * <p>
         * 执行 Wechat 登录操作。
         */
        public void doWechatLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doWechatLogin() is called");
            // WeChat always uses a full login; the anonymous callback forwards each result to the
            // caller unchanged.
            WechatApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String openId) {
                    callback.onSuccess(openId);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }

        /**
         * Do native login operations by Twitter SDK.
         * <p>
         * 执行 Twitter 登录操作。
         */
        public void doTwitterLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doTwitterLogin() is called");
            // Chooses quick or full Twitter login in the same way as Google, passing the caller's
            // callback straight through.
            if (LoginControl.isLoginTypeMatched(activity, 5)) {
                TwitterApi.getInstance().quickLogin(activity, callback);
            } else {
                TwitterApi.getInstance().startLogin(activity, callback);
            }
        }

        /**
         * Do native login operations by Amazon SDK.
         * <p>
         * 执行 Amazon 登录操作。
         */
        public void doAmazonLogin(Activity activity, ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doAmazonLogin() is called");
            // Chooses quick or full Amazon login in the same way, with the caller's callback
            // passed straight through.
            if (LoginControl.isLoginTypeMatched(activity, 7)) {
                AmazonApi.getInstance().quickLogin(activity, callback);
            } else {
                AmazonApi.getInstance().startLogin(activity, callback);
            }
        }

        /**
         * Do native login operations by Naver SDK.
         * <p>
         * 执行 Naver 登录操作。
         */
        public void doNaverLogin(Activity activity, ISDK.Callback<String> callback) {
            BlackLog.showLogD(tag, "doNaverLogin() is called");
            // Chooses quick or full Naver login in the same way, with the caller's callback passed
            // straight through.
            if (LoginControl.isLoginTypeMatched(activity, 9)) {
                NaverApi.getInstance().quickLogin(activity, callback);
            } else {
                NaverApi.getInstance().startLogin(activity, callback);
            }
        }
    }
}
