/*
 * Runs login, sign-up and account-binding flows for an attached PresenterView. Password-style
 * methods build a request from the credentials and remember them for saving. Third-party methods
 * first obtain a token string from that provider's API object and then build a guest or binding
 * request from it. Every request ends in executeLogin, which runs a LoginTaskModel whose result
 * returns through onModelSuccess, which saves the login, or onModelFail, which clears session and
 * token state and reports the error. Provider failures skip the task and call onModelFail directly
 * with a null request. The view must be attached first, or no request is sent.
 */
package com.welnemex.sdk.core.presenter;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.base.PresenterView;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.task.LoginTaskModel;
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

public class LoginPresenter implements Presenter {

    private final String tag = "LoginPresent";

    private final Context context;
    /**
     * Set only by the password-style entry points (registerWithSdk, loginWithUid, loginWithSdk,
     * signUp, bindSdk) and passed to LoginControl.saveLoginResult on success. Guest, third-party
     * and autoLoginSdk flows leave them alone, so they keep earlier values or stay null.
     */
    private String username, password;

    private PresenterView view;
    /**
     * Replaced on every executeLogin, so cancelTask reaches only the most recently started
     * request.
     */
    private LoginTaskModel task;
    /**
     * Passed to LoginControl.clearSessionIf on every failure that reaches an attached view; it
     * stays true unless the two-argument constructor says otherwise.
     */
    private boolean rememberLogin = true;

    public LoginPresenter(Context context) {
        this.context = context;
    }

    public LoginPresenter(Context context, boolean rememberLogin) {
        this(context);
        this.rememberLogin = rememberLogin;
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = view;
    }

    /**
     * Same credentials as loginWithSdk but sent as a PasswordLoginAltRequest; the fields are
     * stored first so a later success can save them.
     */
    public void registerWithSdk(String username, String password) {
        BlackLog.showLogD(tag, "doSdkRegister() is called");

        this.username = username;
        this.password = password;
        BaseEntity.Request request = new UserRequests.PasswordLoginAltRequest(context, username, password);
        startLogin(request);
    }

    /**
     * The credentials go out as a UserIdLoginRequest, the same request autoLoginSdk picks when the
     * saved account passes EmailValidator.isUid.
     */
    public void loginWithUid(String username, String password) {
        BlackLog.showLogD(tag, "doUidLogin() is called");

        this.username = username;
        this.password = password;
        UserRequests.UserIdLoginRequest request = new UserRequests.UserIdLoginRequest(context, username, password);
        startLogin(request);
    }

    @Override
    public void cancelTask(int flag) {
        BlackLog.showLogD(tag, "user cancel the task of the LoginPresent");

        // Order matters: the network call is cancelled first, then LoginControl is reset with
        // init(), and only then is the view told, so its error handler runs after both.
        if(task != null)
            task.cancelTask();

        LoginControl.init();

        if(isViewAttached()) {
            view.dismissLoading();
            view.onPresentError(flag, ErrorCodes.TASK_CANCELLED);
        }
    }

    /**
     * Logs out of Naver before starting its login. A token from Naver is then sent with guestToken
     * as an OpenLoginBindingRequest under the open type "naver", with the loading indicator shown.
     */
    public void bindNaver(final Activity activity, final String guestToken) {
        BlackLog.showLogD(tag, "doNaverBinding() is called");

        NaverApi.getInstance().logOut(activity);
        NaverApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                // %1$s takes the provider name, giving "User cancels Naver login". The null
                // request means onModelFail skips its access-token clearing step.
                String errorMsg = String.format("User cancels %1$s login", "Naver");
                onModelFail(null, new ErrorInfo(-1008, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A null errorInfo from the provider becomes the text "Null", so the view always
                // gets a non-null ErrorInfo carrying the provider's code.
                onModelFail(null, new ErrorInfo(-1008 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.OpenLoginBindingRequest request
                        = new UserRequests.OpenLoginBindingRequest(context, "naver", result, guestToken);
                startLogin(request);
            }
        });
    }

    @Override
    public void detachView(PresenterView view) {
        this.view = null;
    }

    /**
     * Same binding flow as the other providers, with Twitter failures reported as -1007. The
     * binding request is built with the Activity rather than the stored context.
     */
    public void bindTwitter(final Activity act, final String guestToken) {
        BlackLog.showLogD(tag, "doTwitterBinding() is called");

        TwitterApi.getInstance().logOut(act);
        TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Twitter");
                onModelFail(null, new ErrorInfo(-1007, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1007 ,
                        errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.OpenLoginBindingRequest request
                        = new UserRequests.OpenLoginBindingRequest(act, "twitter", result, guestToken);
                startLogin(request);
            }
        });
    }

    /**
     * Uses quickLogin instead of startLogin and runs the request through executeLogin with
     * dispLoading false, so no loading indicator is shown. Failures still go through onModelFail,
     * which dismisses it.
     */
    public void autoLoginTwitter(final Activity activity) {
        BlackLog.showLogD(tag, "doAutoTwitterLogin() is called");

        TwitterApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Twitter");
                onModelFail(null, new ErrorInfo(-1007, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1007 ,
                        errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(context, "twitter", result);
                executeLogin(request, false);
            }
        });
    }

    public void loginFacebook(final Activity activity) {
        BlackLog.showLogD(tag, "doFacebookLogin() is called");

        // A named callback class is used here instead of an anonymous one so that its cancel path
        // can log out and start this method again.
        ISDK.Callback<String> callback = new FacebookLoginCallback(this, activity);
        FacebookApi.getInstance().startLogin(activity, callback);
    }

    public void loginGoogle(final Activity activity) {
        BlackLog.showLogD(tag, "doGoogleLogin() is called");

        // Google results become a GuestLoginRequest with open type "google". Cancels and errors
        // are reported as -1004 without running a task.
        GoogleApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Google");
                onModelFail(null, new ErrorInfo(-1004, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1004 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request = new UserRequests.GuestLoginRequest(context, "google", result);
                startLogin(request);
            }
        });
    }

    public void loginNaver(final Activity activity) {
        BlackLog.showLogD(tag, "doNaverLogin() is called");

        // Unlike bindNaver, nothing is logged out first, so any session the Naver API object still
        // holds stays in place.
        NaverApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Naver");
                onModelFail(null, new ErrorInfo(-1008, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1008 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(LoginPresenter.this.context, "naver", result);
                startLogin(request);
            }
        });
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    public void loginTwitter(final Activity activity) {
        BlackLog.showLogD(tag, "doTwitterLogin() is called");

        // Twitter token becomes a GuestLoginRequest with open type "twitter", sent with the
        // loading indicator.
        TwitterApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Twitter");
                onModelFail(null, new ErrorInfo(-1007, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1007 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(context, "twitter", result);
                startLogin(request);
            }
        });
    }

    /**
     * Facebook callback that turns a cancel reported while the Facebook API still shows a
     * logged-in state into a delayed retry instead of an error. Only a cancel with no such state
     * reaches onModelFail as -1003.
     */
    class FacebookLoginCallback implements ISDK.Callback<String> {

        final LoginPresenter presenter;
        final Activity activity;

        FacebookLoginCallback(LoginPresenter presenter, Activity activity) {
            this.presenter = presenter;
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Still logged in: log out and retry the login after a short delay
            if(FacebookApi.getInstance().isLogin(activity)) {
                // The logout has to come first; the retry then starts loginFacebook again from a
                // logged-out state.
                FacebookApi.getInstance().logOut(activity);
                // The one-second wait runs on a plain thread so that the sleep does not block the
                // UI thread.
                Thread thread = new Thread(new FacebookRetryDelay(this));
                thread.start();
            } else {
                String errorMsg = String.format("User cancels %1$s login", "Facebook");
                presenter.onModelFail(null, new ErrorInfo(-1003, errorMsg));
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            presenter.onModelFail(null, new ErrorInfo(-1003, errorInfo != null ? errorInfo.toString() : "Null"));
        }

        @Override
        public void onSuccess(String result) {
            UserRequests.GuestLoginRequest request
                    = new UserRequests.GuestLoginRequest(activity, "facebook", result);
            presenter.startLogin(request);
        }

        /**
         * Sleeps off the UI thread and then posts the retry back to the Activity's UI thread,
         * where loginFacebook runs.
         */
        class FacebookRetryDelay implements Runnable {
            final FacebookLoginCallback callback;

            FacebookRetryDelay(FacebookLoginCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                try {
                    // Roughly 1000 ms pass between the logout and the retry.
                    Thread.sleep(1000);
                    callback.activity.runOnUiThread(new FacebookRetryRunnable(this));
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the stack trace is printed and neither a retry
                    // nor an error is sent, so the view receives no result for this attempt.
                    e.printStackTrace();
                }
            }

            class FacebookRetryRunnable implements Runnable {
                final FacebookRetryDelay delay;

                FacebookRetryRunnable(FacebookRetryDelay delay) {
                    this.delay = delay;
                }

                @Override
                public void run() {
                    FacebookLoginCallback callback = delay.callback;
                    // A new FacebookLoginCallback is made inside loginFacebook. If every attempt
                    // cancels while the logged-in state persists, the logout, wait and retry cycle
                    // repeats about once a second.
                    callback.presenter.loginFacebook(callback.activity);
                }
            }
        }
    }

    @Override
    public void onModelFail(BaseEntity.Request request, ErrorInfo errorInfo) {
        // Everything below runs only with a view attached, so failures after detachView neither
        // clear state nor reach ErrorReporter.
        if(isViewAttached()) {
            // The session is cleared only when rememberLogin is true, as decided inside
            // LoginControl.clearSessionIf.
            LoginControl.clearSessionIf(rememberLogin);
            view.dismissLoading();
            view.onPresentError(1, errorInfo);

            // instanceof is false for null, so the token is cleared only for failures that the
            // task reports with its GuestLoginRequest, not for provider cancels and errors. Any
            // exception here is swallowed so that ErrorReporter.report below still runs.
            try {
                if (request instanceof UserRequests.GuestLoginRequest) {
                    UserRequests.GuestLoginRequest r = (UserRequests.GuestLoginRequest) request;
                    String openType = r.getOpenType();

                    WebLoginControl.clearAccessToken(context, openType);
                }
            } catch (Exception e) {}

            // The error is reported after the view has been updated, so a slow report does not
            // delay the UI response.
            ErrorReporter.report(context, errorInfo);
        }
    }

    @Override
    public void onModelSuccess(BaseEntity.Response response) {
        if(isViewAttached()) {
            // LoginTaskModel, the only task this presenter starts, passes a UserInfoResponse on
            // success, so this cast holds.
            UserRequests.UserInfoResponse result = (UserRequests.UserInfoResponse) response;
            // Saving happens before the view hears of success, so the view's success handler can
            // already read the stored login.
            LoginControl.saveLoginResult(context, result, username, password);
            view.dismissLoading();
            view.onPresentSuccess(1, response);
        }
    }

    public void loginWithSdk(String username, String password) {
        BlackLog.showLogD(tag, "doSdkLogin() is called");

        this.username = username;
        this.password = password;
        // The credentials are stored in the fields before the request starts, so a success can
        // hand them to saveLoginResult.
        BaseEntity.Request request = new UserRequests.PasswordLoginRequest(context, username, password);
        startLogin(request);
    }

    public void autoLoginGoogle(final Activity activity) {
        BlackLog.showLogD(tag, "doAutoGoogleLogin() is called");

        // Silent Google login: quickLogin and no loading indicator. Failures still use -1004.
        GoogleApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Google");
                onModelFail(null, new ErrorInfo(-1004, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1004 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(context, "google", result);
                executeLogin(request, false);
            }
        });
    }

    public void autoLoginNaver(final Activity activity) {
        BlackLog.showLogD(tag, "doAutoNaverLogin() is called");

        // Silent Naver login; like the other auto methods it skips the loading indicator but
        // reports through onModelFail on failure.
        NaverApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Naver");
                onModelFail(null, new ErrorInfo(-1008, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1008 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(LoginPresenter.this.context, "naver", result);
                executeLogin(request, false);
            }
        });
    }

    public void signUp(String username, String password, String token) {
        BlackLog.showLogD(tag, "doSignUpBinding() is called");

        this.username = username;
        this.password = password;
        // The token is sent with the credentials in a UserTokenLoginRequest; the credentials are
        // stored for saving on success.
        UserRequests.UserTokenLoginRequest request
                = new UserRequests.UserTokenLoginRequest(context, username, password, token);
        startLogin(request);
    }

    public void loginAsGuest() {
        BlackLog.showLogD(tag, "doGuestLogin() is called");

        // A GuestLoginRequest built from the context alone, with no open type or token, shown with
        // the loading indicator.
        UserRequests.GuestLoginRequest request = new UserRequests.GuestLoginRequest(context);
        startLogin(request);
    }

    public void loginAmazon(final Activity activity) {
        BlackLog.showLogD(tag, "doAmazonLogin() is called");

        // Amazon results become a GuestLoginRequest with open type "amazon"; failures use -1006.
        AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Amazon");
                onModelFail(null, new ErrorInfo(-1006, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1006 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request = new UserRequests.GuestLoginRequest(context, "amazon", result);
                startLogin(request);
            }
        });
    }

    public void bindGoogle(final Activity activity, final String guestToken) {
        BlackLog.showLogD(tag, "doGoogleBinding() is called");

        // Logs out of Google first, then binds the new Google token to guestToken through an
        // OpenLoginBindingRequest.
        GoogleApi.getInstance().logOut(activity);
        GoogleApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Google");
                onModelFail(null, new ErrorInfo(-1004, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1004 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.OpenLoginBindingRequest request
                        = new UserRequests.OpenLoginBindingRequest(context, "google", result, guestToken);
                startLogin(request);
            }
        });
    }

    public void bindFacebook(final Activity activity, final String guestToken) {
        BlackLog.showLogD(tag, "doFacebookBinding() is called");

        // Binding uses the plain anonymous callback, so a cancel here reports -1003 at once and
        // never gets loginFacebook's logout-and-retry.
        FacebookApi.getInstance().logOut(activity);
        FacebookApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Facebook");
                onModelFail(null, new ErrorInfo(-1003, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1003 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.OpenLoginBindingRequest request
                        = new UserRequests.OpenLoginBindingRequest(context, "facebook", result, guestToken);
                startLogin(request);
            }
        });
    }

    public void bindSdk(String username, String password, String token) {
        BlackLog.showLogD(tag, "doSdkBinding() is called");

        this.username = username;
        this.password = password;
        // The credentials and token are sent as an AccountLoginRequest, and the credentials are
        // stored for saving on success.
        UserRequests.AccountLoginRequest request
                = new UserRequests.AccountLoginRequest(context, username, password, token);
        startLogin(request);
    }

    public void autoLoginFacebook(final Activity activity) {
        BlackLog.showLogD(tag, "doAutoFacebookLogin() is called");

        // Silent Facebook login. Unlike loginFacebook, a cancel here reports -1003 without any
        // retry.
        FacebookApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Facebook");
                onModelFail(null, new ErrorInfo(-1003, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1003 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(context, "facebook", result);
                executeLogin(request, false);
            }
        });
    }

    public void autoLoginSdk() {
        BlackLog.showLogD(tag, "doAutoSdkLogin() is called");

        // These locals shadow the fields, so the username and password fields are not updated, and
        // saveLoginResult gets whatever the fields already hold.
        String username = AccountInfoControl.getLastLoginAccount(context);
        String pwd = AccountInfoControl.getLastLoginPassword(context);
        // An account that EmailValidator.isUid accepts goes out as a UserIdLoginRequest; any other
        // goes out as a PasswordLoginRequest. Both run without the loading indicator.
        if(EmailValidator.isUid(username))
            executeLogin(new UserRequests.UserIdLoginRequest(context, username, pwd), false);
        else
            executeLogin(new UserRequests.PasswordLoginRequest(context, username, pwd), false);
    }

    public void bindAmazon(final Activity activity, final String guestToken) {
        BlackLog.showLogD(tag, "doAmazonBinding() is called");

        // Logs out of Amazon before starting a login whose token is bound to guestToken under
        // "amazon".
        AmazonApi.getInstance().logOut(activity);
        AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Amazon");
                onModelFail(null, new ErrorInfo(-1006, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1006 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.OpenLoginBindingRequest request
                        = new UserRequests.OpenLoginBindingRequest(context, "amazon", result, guestToken);
                startLogin(request);
            }
        });
    }

    public void autoLoginGuest() {
        BlackLog.showLogD(tag, "doAutoGuestLogin() is called");

        // Same request as loginAsGuest, but without the loading indicator.
        executeLogin(new UserRequests.GuestLoginRequest(context), false);
    }

    private void startLogin(BaseEntity.Request request) {
        // The user-started flows come through here so that the loading indicator is shown; auto
        // flows call executeLogin with false directly.
        executeLogin(request, true);
    }

    private void executeLogin(final BaseEntity.Request request, boolean dispLoading) {
        BlackLog.showLogD(tag, "executeLogin() is called");

        // With no view, no task is created and onModelFail's own guard drops the failure, so
        // neither the view nor ErrorReporter hears of it.
        if(isViewAttached()) {
            // When dispLoading is false nothing is shown, yet onModelSuccess and onModelFail still
            // call dismissLoading on the view.
            if(dispLoading)
                view.showLoading();
            task = new LoginTaskModel(this, request);
            task.executeTask();
        } else
            onModelFail(request, ErrorCodes.VIEW_NOT_ATTACHED);
    }

    public void autoLoginAmazon(final Activity activity) {
        BlackLog.showLogD(tag, "doAutoAmazonLogin() is called");

        // Silent Amazon login with quickLogin and no loading indicator; failures use -1006.
        AmazonApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Amazon");
                onModelFail(null, new ErrorInfo(-1006, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1006 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(context, "amazon", result);
                executeLogin(request, false);
            }
        });
    }

    public void loginWechat(final Activity act) {
        BlackLog.showLogD(tag, "doWechatLogin() is called");

        // Wechat results become a GuestLoginRequest under "wechat", with the Activity as the
        // request's context; failures use -1005.
        WechatApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                String errorMsg = String.format("User cancels %1$s login", "Wechat");
                onModelFail(null, new ErrorInfo(-1005, errorMsg));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                onModelFail(null, new ErrorInfo(-1005 , errorInfo != null ? errorInfo.toString() : "Null"));
            }

            @Override
            public void onSuccess(String result) {
                UserRequests.GuestLoginRequest request
                        = new UserRequests.GuestLoginRequest(act, "wechat", result);
                startLogin(request);
            }
        });
    }

}
