/*
 * Drives SDK login: it decides which providers are offered, runs each provider login through a
 * LoginFlow, and stores the result. Public entry points clear game data and let BulletinControl
 * intercept. They then create a fresh LoginFlow whose do* method gets a provider token and passes
 * a request to executeLogin, which ends in onModelSuccess or onModelFail and notifies the caller.
 * A successful login is persisted by saveLoginResult, which starts a token refresh chain guarded
 * by the static lastRefreshId; logout resets that id. The static loginChecked flag is set but
 * never cleared here, so at most one automatic quick login can happen.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.config.login.LoginWebControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.request.ServiceConfigs.LoginTypeRequest;
import com.welnemex.sdk.core.request.ServiceConfigs.LoginTypeResponse;
import com.welnemex.sdk.core.request.UserRequests.GuestLoginRequest;
import com.welnemex.sdk.core.request.UserRequests.PasswordLoginRequest;
import com.welnemex.sdk.core.request.UserRequests.TokenRefreshRequest;
import com.welnemex.sdk.core.request.UserRequests.TokenResponse;
import com.welnemex.sdk.core.request.UserRequests.UserIdLoginRequest;
import com.welnemex.sdk.core.request.UserRequests.UserInfoResponse;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class LoginControl {
    //로그인프로세스를 조작하는 부분.

    public static final String USER_CANCEL_MESSAGE = "User cancels %1$s login";
    /**
     * Generation id of the latest scheduled token refresh. A sleeping refresh thread continues
     * only if this still equals the id it started with, and logout sets it to 0 to stop all
     * pending refreshes.
     */
    private static long lastRefreshId;
    /**
     * Marks that the one-time automatic login check has been used. After that, canLoginNow and
     * isLoginTypeMatched always return false.
     */
    private static boolean loginChecked;

    /**
     * Turns off the LoginPlatform switch of every provider whose API reports that it cannot run.
     * fetchLoginTypeSwitch calls this after every switch update, so local capability overrides
     * server or config values.
     */
    static void checkApiAvailability() {
        disableUnrunnableLogins();
    }

    private static void disableUnrunnableLogins() {
        // Takes the frame at index 2 of the current thread's stack and passes it to each
        // provider's isClassRun check; the frame seen depends on how many call levels lead here,
        // so changing the call chain changes it.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[2];

        // Each check can only switch a provider off, never on, and GUEST is never checked; a
        // switch that is already false stays false.
        if (!GoogleApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("GoogleApiLogin -> false , So chang to No Open Google");
            LoginPlatform.GOOGLE = false;
        }

        if (!FacebookApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("FacebookApiLogin -> false , So chang to No Open Facebook");
            LoginPlatform.FACEBOOK = false;
        }

        if (!TwitterApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("TwitterApiLogin -> false , So chang to No Open Twitter");
            LoginPlatform.TWITTER = false;
        }

        if (!NaverApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("NaverApiLogin -> false , So chang to No Open Naver");
            LoginPlatform.NAVER = false;
        }

        if (!AmazonApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("AmazonApiLogin -> false , So chang to No Open Amazon");
            LoginPlatform.AMAZON = false;
        }

        if (!WechatApi.getInstance().isClassRun(caller)) {
            BlackLog.showLogW("WechatApiLogin -> false , So chang to No Open Wechat");
            LoginPlatform.WECHAT = false;
        }
    }

    /**
     * Answers once whether an automatic login should be tried. The first call uses up the check
     * and returns true when the last saved user type is 1, 2, 3, 4, 5, 7 or 9; types 0 and 6 give
     * false, and every later call returns false.
     */
    public static boolean canLoginNow(Context context) {
        if (loginChecked) {
            return false;
        }

        // This is set before the stored type is read, so even a false result uses up the check,
        // and isLoginTypeMatched can then no longer trigger a quick login.
        loginChecked = true;
        int userType = AccountInfoControl.getLastLoginUserType(context);

        if ((userType == 1)
                || (userType == 2)
                || (userType == 3)
                || (userType == 4)
                || (userType == 5)
                || (userType == 7)
                || (userType == 9)
                ) {
            return true;
        }

        return false;
    }

    /**
     * Sends a LoginTypeRequest and sets the static LoginPlatform and LoginWebControl switches from
     * the reply. It falls back to GameConfig values when the request is cancelled or fails, when
     * the reply is unsuccessful, or when the relevant JSON section is missing.
     */
    public static void fetchLoginTypeSwitch(Context context) {
        LoginTypeRequest loginTypeRequest = new LoginTypeRequest(context);

        BlackLog.showLogD("getLoginType is called");
        RequestManager.getInstance().send(loginTypeRequest, new ISDK.Callback<String>() {
            // Logs the final switch states and then runs checkApiAvailability, so providers whose
            // API cannot run are disabled after the server or config values are applied.
            private void logSwitchStates() {
                BlackLog.showLogI("LoginTypeSwitch -> Facebook:" + LoginPlatform.FACEBOOK + " Google:" + LoginPlatform.GOOGLE + " Twitter:" + LoginPlatform.TWITTER + " Naver:" + LoginPlatform.NAVER + " Guest:" + LoginPlatform.GUEST + " Wechat:" + LoginPlatform.WECHAT + " Amazon:" + LoginPlatform.AMAZON);
                BlackLog.showLogI("LoginWebControl -> Facebook:" + LoginWebControl.FACEBOOK + " Google:" + LoginWebControl.GOOGLE + " Twitter:" + LoginWebControl.TWITTER + " Naver:" + LoginWebControl.NAVER + " Wechat:" + LoginWebControl.WECHAT + " Amazon:" + LoginWebControl.AMAZON);
                checkApiAvailability();
            }

            // Fallback used whenever the server does not supply the login type switches; every
            // value comes from GameConfig.
            private void applyLoginTypeSwitch() {
                LoginPlatform.GUEST = GameConfig.getLoginTypeSwitchGuest();
                LoginPlatform.FACEBOOK = GameConfig.getLoginTypeSwitchFacebook();
                LoginPlatform.GOOGLE = GameConfig.getLoginTypeSwitchGoogle();
                LoginPlatform.TWITTER = GameConfig.getLoginTypeSwitchTwitter();
                LoginPlatform.NAVER = GameConfig.getLoginTypeSwitchNaver();
                LoginPlatform.WECHAT = GameConfig.getLoginTypeSwitchWechat();
                LoginPlatform.AMAZON = GameConfig.getLoginTypeSwitchAmazon();
            }

            // Fallback for the web-login switches. It is applied separately from the type
            // switches, so one group can come from the server and the other from GameConfig.
            private void applyLoginWebSwitch() {
                LoginWebControl.FACEBOOK = GameConfig.getLoginFacebookWebControl();
                LoginWebControl.GOOGLE = GameConfig.getLoginGoogleWebControl();
                LoginWebControl.TWITTER = GameConfig.getLoginTwitterWebControl();
                LoginWebControl.NAVER = GameConfig.getLoginNaverWebControl();
                LoginWebControl.WECHAT = GameConfig.getLoginWechatWebControl();
                LoginWebControl.AMAZON = GameConfig.getLoginAmazonWebControl();
            }

            // A cancelled request is handled exactly like an error: config values are applied and
            // then checked.
            @Override
            public void onCancel() {
                applyLoginTypeSwitch();
                applyLoginWebSwitch();
                logSwitchStates();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                applyLoginTypeSwitch();
                applyLoginWebSwitch();
                logSwitchStates();
            }

            @Override
            public void onSuccess(String response) {
                LoginTypeResponse loginTypeResponse = new LoginTypeResponse(response);

                // Server values are used only when the reply reports success and
                // IConfig.getQualificationSafetyControl() is false. With that control on,
                // GameConfig values win even over a successful reply.
                if ((loginTypeResponse.isSuccess()) && (!IConfig.getQualificationSafetyControl())) {
                    if (loginTypeResponse.existLoginTypeJson()) {
                        LoginPlatform.GUEST = loginTypeResponse.isOpenGuest();
                        LoginPlatform.FACEBOOK = loginTypeResponse.isOpenFacebook();
                        LoginPlatform.GOOGLE = loginTypeResponse.isOpenGoogle();
                        LoginPlatform.TWITTER = loginTypeResponse.isOpenTwitter();
                        LoginPlatform.NAVER = loginTypeResponse.isOpenNaver();
                        LoginPlatform.WECHAT = loginTypeResponse.isOpenWechat();
                        LoginPlatform.AMAZON = loginTypeResponse.isOpenAmazon();
                    } else {//비정상적인 응답이면.. 그냥 로컬에 저장되여있는것을 그대로 사용한다.
                        BlackLog.showLogE("LoginTypeSwitch -> No ExistLoginTypeJson");
                        applyLoginTypeSwitch();
                    }

                    // Example: a successful reply with a login type section but no web section
                    // sets LoginPlatform from the server and LoginWebControl from GameConfig.
                    if (loginTypeResponse.existLoginWebJson()) {
                        LoginWebControl.FACEBOOK = loginTypeResponse.isOpenFacebookWeb();
                        LoginWebControl.GOOGLE = loginTypeResponse.isOpenGoogleWeb();
                        LoginWebControl.TWITTER = loginTypeResponse.isOpenTwitterWeb();
                        LoginWebControl.NAVER = loginTypeResponse.isOpenNaverWeb();
                        LoginWebControl.WECHAT = loginTypeResponse.isOpenWechatWeb();
                        LoginWebControl.AMAZON = loginTypeResponse.isOpenAmazonWeb();
                    } else {//비정상적인 응답이면.. 그냥 로컬에 저장되여있는것을 그대로 사용한다.
                        BlackLog.showLogE("LoginWebControl -> No ExistLoginWebJson");
                        applyLoginWebSwitch();
                    }
                } else {//성공적인 응답이 아닐때 로그인방식을 다시 설정한다.
                    applyLoginTypeSwitch();
                    applyLoginWebSwitch();
                }

                // Runs after the server path as well, so checkApiAvailability always has the last
                // word.
                logSwitchStates();
            }
        });
    }

    public static void init() {
    }

    /**
     * Returns true only when the one-time check is unused and the last saved user type equals
     * userType, and only a match uses up the check. The do*Login methods use it to switch to the
     * provider's quick login. Example: with saved type 2, doGoogleLogin asks with 3 and gets
     * false; doFacebookLogin then asks with 2 and gets true; a second doFacebookLogin gets false
     * and runs the full login.
     */
    public static boolean isLoginTypeMatched(Context context, int userType) {
        if (loginChecked) {
            return false;
        }

        if (AccountInfoControl.getLastLoginUserType(context) == userType) {
            loginChecked = true;
            return true;
        }

        return false;
    }

    //게스트(4) 유저일때만 다이얼로그를 보여준다.
    public static void bindGuestAccount(Activity activity, ISDK.Callback<String> callback) {
        // Login type 4 is the guest type; only guests get the binding dialog, and any other type
        // gets NOT_GUEST_USER on a non-null callback.
        if (4 == UserInfo.getInstance().getLoginType()) {
            AccountDialog.create(activity).setBindCallback(callback).show();
        } else if (callback != null) {
            callback.onError(ErrorCodes.NOT_GUEST_USER);
        }
    }

    /**
     * Logs in as an app guest. It clears GameInfo and DataCleaner data and returns early if
     * BulletinControl intercepts. When GameConfig requires it, it shows the terms prompt until the
     * user has accepted it once.
     */
    public static void loginAsAppGuest(final Activity act, final ISDK.Callback<String> callback) {
        // Made in addition to the prepareLogin call below; only the app-guest path makes both
        // calls.
        ErrorReporter.prepareAppGuestLogin(act);

        GameInfo.getInstance().clear();
        DataCleaner.getInstance().clear();
        ErrorReporter.prepareLogin(act);


        //게시판 확인
        if (BulletinControl.interceptCrashBulletin(act, callback)) return;


        if (GameConfig.getAppGuestTermPopupControl()) {//APP게스트일때 이용약관 팝업을 보여준다.

            // The flag defaults to false, so a first-time user always sees the terms dialog.
            if (PreferenceStore.getBoolean(act, "App_User_Read_Term_Confirm", false)) {
                new LoginFlow().doAppGuestLogin(act, callback);
            } else {
                ActionDialog.create(act).startAction("prompt_app_user_terms", new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String message) {
                        // Acceptance is saved before the login starts, so the prompt is not shown
                        // again even if this login fails.
                        PreferenceStore.putBoolean(act, "App_User_Read_Term_Confirm", true);
                        new LoginFlow().doAppGuestLogin(act, callback);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != callback)
                            callback.onError(errorInfo);
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback)
                            callback.onCancel();
                    }
                }).show();
            }
        } else {
            new LoginFlow().doAppGuestLogin(act, callback);
        }
    }

    /**
     * Maps a provider name to the numeric user type that logoutByUserType expects: facebook 2,
     * google 3, twitter 5, amazon 7, naver 9, wechat 6, guest 4, account 1. An unknown name does
     * nothing, and the account case continues into default, which only breaks.
     */
    public static void logoutByTypeName(Activity activity, String type) {
        CustomLog.showLogI("LoginControl -> logout loginType:" + type);

        switch (type) {
            case "facebook":
                logoutByUserType(activity, 2);
                break;
            case "google":
                logoutByUserType(activity, 3);
                break;
            case "twitter":
                logoutByUserType(activity, 5);
                break;
            case "amazon":
                logoutByUserType(activity, 7);
                break;
            case "naver":
                logoutByUserType(activity, 9);
                break;
            case "wechat":
                logoutByUserType(activity, 6);
                break;
            case "guest":
                logoutByUserType(activity, 4);
                break;
            case "account":
                logoutByUserType(activity, 1);
            default:
                break;
        }
    }

    /**
     * Logs out whichever provider was used last, based on the persisted user type rather than the
     * in-memory UserInfo.
     */
    public static void logoutCurrent(Activity activity) {
        int userType = AccountInfoControl.getLastLoginUserType(activity);
        logoutByUserType(activity, userType);
    }


    /**
     * Starts a thread that sleeps delayTime ms and then refreshes the session token, but only if
     * refreshId is still the latest id in lastRefreshId. Each call supersedes earlier pending
     * ones. A successful refresh reschedules itself 90 minutes later, an error retries after 5
     * minutes, and an unsuccessful reply or a cancel ends the chain.
     */
    private static void scheduleTokenRefresh(final Context ctx, long refreshId, final long delayTime) {
        BlackLog.showLogD("refreshToken -> LoginControl.refreshId:" + lastRefreshId + " refreshId:" + refreshId + " delayTime:" + delayTime);
        // Storing the id before the thread starts is what invalidates any thread already sleeping
        // with an older id.
        lastRefreshId = refreshId;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupted sleep still falls through to the id check, so the refresh may
                    // run early.
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: a login at time 1000 schedules id 1000; a second login at 2000 stores
                // 2000, so thread 1000 wakes, sees 2000 != 1000 and exits. Logout stores 0, which
                // stops every pending thread.
                if (lastRefreshId != refreshId) {
                    BlackLog.showLogE("refreshToken -> LoginControl.refreshId:" + lastRefreshId + " != Thread.refreshId:" + refreshId);
                    return;
                }
                RequestManager.getInstance().send(new TokenRefreshRequest(ctx), new ISDK.Callback<String>() {
                    public void onCancel() {
                    }

                    // Uses a new id taken from the current time, so this retry replaces the chain;
                    // 300000 ms is 5 minutes.
                    public void onError(ErrorInfo errorInfo) {//refresh에 실패한다면 5분후에 다시 시도한다.
                        scheduleTokenRefresh(ctx, System.currentTimeMillis(), 300000);
                    }

                    public void onSuccess(String recvJsonStr) {
                        // 5400000 ms is 90 minutes. A reply that is not isSuccess stops refreshing
                        // until the next login.
                        if (new TokenResponse(recvJsonStr).isSuccess()) {//refresh성공
                            scheduleTokenRefresh(ctx, System.currentTimeMillis(), 5400000);//90분후에 다시 갱신한다.
                        } else {
                            BlackLog.showLogE("refreshToken -> LoginControl.refreshId:" + lastRefreshId + " Fail~");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Clears GameInfo and DataCleaner data and calls ErrorReporter.prepareLogin, returns early if
     * BulletinControl intercepts, and otherwise shows the AccountDialog with the caller's
     * callback.
     */
    public static void showLoginScreen(Activity activity, ISDK.Callback<String> callback) {//로그인 다이얼로그를 보여준다.
        GameInfo.getInstance().clear();
        DataCleaner.getInstance().clear();
        ErrorReporter.prepareLogin(activity);

        // When the bulletin check intercepts, no login starts here; the callback has already been
        // passed to BulletinControl.
        if (BulletinControl.interceptCrashBulletin(activity, callback)) return;

        AccountDialog.create(activity).setCallback(callback).show();
    }

    /**
     * Starts a full login for the named provider on a fresh LoginFlow, and each provider method
     * may still become a quick login through isLoginTypeMatched. account opens AccountDialog with
     * a guest callback, and guest or any unknown name falls back to a device guest login.
     */
    public static void loginWithType(Activity activity, String type, ISDK.Callback<String> callback) {
        GameInfo.getInstance().clear();
        DataCleaner.getInstance().clear();
        ErrorReporter.prepareLogin(activity);

        if (BulletinControl.interceptCrashBulletin(activity, callback)) return;

        switch (type) {
            case "facebook":
                new LoginFlow().doFacebookLogin(activity, callback);
                break;
            case "google":
                new LoginFlow().doGoogleLogin(activity, callback);
                break;
            case "twitter":
                new LoginFlow().doTwitterLogin(activity, callback);
                break;
            case "amazon":
                new LoginFlow().doAmazonLogin(activity, callback);
                break;
            case "naver":
                new LoginFlow().doNaverLogin(activity, callback);
                break;
            case "wechat":
                new LoginFlow().doWechatLogin(activity, callback);
                break;
            case "account":
                AccountDialog.create(activity).setGuestCallback(callback).show();
                break;
            case "guest":
            default:
                new LoginFlow().doGuestLogin(activity, callback);
                break;
        }
    }


    /**
     * Like loginWithType, but calls the provider quick-login methods directly and skips
     * isLoginTypeMatched. The clear flag decides whether game data is reset first, while the
     * bulletin check runs either way. account logs in again with the saved credentials; wechat has
     * no quick variant, so it runs the normal Wechat login.
     */
    public static void quickLoginWithType(Activity activity, String type, ISDK.Callback<String> callback, boolean clear) {
        if (clear) {
            GameInfo.getInstance().clear();
            DataCleaner.getInstance().clear();
            ErrorReporter.prepareLogin(activity);
        }

        if (BulletinControl.interceptCrashBulletin(activity, callback)) return;

        switch (type) {
            case "facebook":
                new LoginFlow().doFacebookQuickLogin(activity, callback);
                break;
            case "google":
                new LoginFlow().doGoogleQuickLogin(activity, callback);
                break;
            case "twitter":
                new LoginFlow().doTwitterQuickLogin(activity, callback);
                break;
            case "amazon":
                new LoginFlow().doAmazonQuickLogin(activity, callback);
                break;
            case "naver":
                new LoginFlow().doNaverQuickLogin(activity, callback);
                break;
            case "account":
                new LoginFlow().doSdkQuickLogin(activity, callback);
                break;
            case "wechat":
                new LoginFlow().doWechatLogin(activity, callback);
                break;
            case "guest":
            default:
                new LoginFlow().doGuestLogin(activity, callback);
                break;
        }
    }

    /**
     * Clears the in-memory UserInfo only when a session is reported; false leaves it untouched.
     */
    public static void clearSessionIf(boolean hasSession) {
        if (hasSession) {
            UserInfo.getInstance().clear();
        }
    }


    /**
     * Reverses the logoutByTypeName mapping: 0 and 1 both give account, and 4 or any unknown type
     * gives guest.
     */
    public static String toLoginTypeName(int userType) {
        switch (userType) {
            case 0:
            case 1:
                return "account";
            case 2:
                return "facebook";
            case 3:
                return "google";
            case 5:
                return "twitter";
            case 6:
                return "wechat";
            case 7:
                return "amazon";
            case 9:
                return "naver";
            default:
                return "guest";
        }
    }

    /**
     * Clears provider state for a user type. Every type except 0, 1 and 4, including unknown ones,
     * first resets the saved login type to 0 with name None, so canLoginNow will not auto-login
     * afterwards. The matching provider SDK is then logged out. Known types end by setting
     * lastRefreshId to 0, which stops pending token refreshes.
     */
    public static void logoutByUserType(Activity activity, int type) {
        CustomLog.showLogI("LoginControl -> logout userType:" + type);
        if ((type != 0) && (type != 1) && (type != 4))
            AccountInfoControl.saveLoginSuccessType(activity, 0, "None");
        switch (type) {
            case 3:
                GoogleApi.getInstance().logOut(activity);
                break;
            case 2:
                FacebookApi.getInstance().logOut(activity);
                break;
            case 5:
                TwitterApi.getInstance().logOut(activity);
                break;
            case 7:
                AmazonApi.getInstance().logOut(activity);
                break;
            case 9:
                NaverApi.getInstance().logOut(activity);
                break;
            // These types have no provider SDK to sign out of here; for wechat (6), only its saved
            // type is reset above.
            case 0:
            case 1:
            case 4:
            case 6:
                break;
            // Unknown types return here and skip the refresh reset below.
            default:
                return;
        }

        lastRefreshId = 0;
    }

    /**
     * Holds the state of one login attempt: the activity and callback to report to and, for
     * account logins, the credentials to save. Every do* method overwrites these before starting,
     * so an instance should serve one attempt at a time. The private constructor keeps creation
     * inside LoginControl.
     */
    static class LoginFlow {
        private final String emptyValue = "";
        private ISDK.Callback<String> callback;
        private Activity activity;
        private String loginAccount;//유저명.
        /**
         * Only doSdkQuickLogin sets this and loginAccount; every other do* method sets both to
         * null, so saveLoginResult never receives credentials from an earlier attempt.
         */
        private String loginPassword;

        private LoginFlow() {
        }

        /**
         * All provider, guest and account paths meet here. A cancelled request becomes
         * ErrorCodes.CANCELED, a transport error is passed on unchanged, and a parsed
         * UserInfoResponse either succeeds or fails with its own error.
         */
        final void executeLogin(final BaseEntity.Request request) {
            BlackLog.showLogD("", "executeLogin() is called");
            RequestManager.getInstance().send(request, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    LoginFlow.this.onModelFail(ErrorCodes.CANCELED);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LoginFlow.this.onModelFail(errorInfo);
                }

                @Override
                public void onSuccess(String result) {
                    UserInfoResponse userInfoResponse = new UserInfoResponse(result);
                    if (userInfoResponse.isSuccess()) {
                        LoginFlow.this.onModelSuccess(userInfoResponse);
                    } else {
                        // For token-based logins, a rejected reply also clears the stored access
                        // token for that open type after the failure is reported; any exception
                        // from that cleanup is swallowed so it cannot change the reported result.
                        LoginFlow.this.onModelFail(userInfoResponse.getError());
                        try {
                            if (request instanceof GuestLoginRequest) {
                                String loginType = ((GuestLoginRequest) request).getOpenType();
                                WebLoginControl.clearAccessToken(activity, loginType);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        /**
         * Amazon login, error code -1006. If the saved type is 7 and the one-time check is unused,
         * it switches to the quick login. Otherwise it starts the interactive Amazon login and
         * sends the token as an amazon GuestLoginRequest; a null error becomes the message Null.
         */
        public void doAmazonLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doAmazonLogin() is called");
            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            if (isLoginTypeMatched(act, 7)) {
                doAmazonQuickLogin(act, callback);
            } else {
                AmazonApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    public void onCancel() {
                        String errorMessage = String.format(USER_CANCEL_MESSAGE, "Amazon");
                        LoginFlow.this.onModelFail(new ErrorInfo(-1006, errorMessage));
                    }

                    public void onError(ErrorInfo error) {
                        LoginFlow.this.onModelFail(new ErrorInfo(-1006, (null != error) ? error.toString() : "Null"));
                    }

                    public void onSuccess(String token) {
                        LoginFlow.this.executeLogin(new GuestLoginRequest(act, "amazon", token));
                    }
                });
            }
        }

        /**
         * Uses the same callbacks as the full login, but gets the token from the Amazon SDK's
         * quickLogin without the isLoginTypeMatched check.
         */
        public void doAmazonQuickLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doAmazonQuickLogin() is called");
            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            AmazonApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Amazon");
                    LoginFlow.this.onModelFail(new ErrorInfo(-1006, errorMessage));
                }

                public void onError(ErrorInfo error) {
                    LoginFlow.this.onModelFail(new ErrorInfo(-1006, (null != error) ? error.toString() : "Null"));
                }

                public void onSuccess(String token) {
                    LoginFlow.this.executeLogin(new GuestLoginRequest(act, "amazon", token));
                }
            });
        }

        /**
         * App-guest login, marked by the boolean constructor argument. There is no provider step;
         * the request goes straight to executeLogin.
         */
        public void doAppGuestLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doAppGuestLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;
            executeLogin(new GuestLoginRequest(act, true));
        }


        /**
         * Facebook login, error code -1003. Saved type 2 leads to the quick login; otherwise
         * FacebookLoginCallback handles the result and can log out a stale session and retry.
         */
        public void doFacebookLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doFacebookLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            if (isLoginTypeMatched(act, 2))
                doFacebookQuickLogin(act, callback);
            else
                FacebookApi.getInstance().startLogin(act, new FacebookLoginCallback(this, act, callback));
        }

        /**
         * Quick Facebook login: the token from quickLogin is sent as a facebook GuestLoginRequest,
         * and cancel or error become -1003 failures without the retry used by the full login.
         */
        public void doFacebookQuickLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doFacebookQuickLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            FacebookApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Facebook");
                    onModelFail(new ErrorInfo(-1003, errorMessage));
                }

                @Override
                public void onError(ErrorInfo error) {
                    onModelFail(new ErrorInfo(-1003, (error != null) ? error.toString() : "Null"));
                }

                @Override
                public void onSuccess(String token) {
                    executeLogin(new GuestLoginRequest(act, "facebook", token));
                }
            });
        }

        /**
         * Google login, error code -1004. Saved type 3 leads to the quick login; otherwise the
         * interactive Google login supplies the token.
         */
        public void doGoogleLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGoogleLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            if (isLoginTypeMatched(act, 3)) {
                doGoogleQuickLogin(act, callback);
            } else {
                GoogleApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    public void onCancel() {
                        String errorMessage = String.format(USER_CANCEL_MESSAGE, "Google");
                        LoginFlow.this.onModelFail(new ErrorInfo(-1004, errorMessage));
                    }

                    public void onError(ErrorInfo error) {
                        LoginFlow.this.onModelFail(new ErrorInfo(-1004, (null != error) ? error.toString() : "Null"));
                    }

                    public void onSuccess(String token) {
                        GuestLoginRequest loginRequest = new GuestLoginRequest(act, "google", token);
                        LoginFlow.this.executeLogin(loginRequest);
                    }
                });
            }
        }

        public void doGoogleQuickLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGoogleQuickLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            GoogleApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Google");
                    LoginFlow.this.onModelFail(new ErrorInfo(-1004, errorMessage));
                }

                public void onError(ErrorInfo error) {
                    LoginFlow.this.onModelFail(new ErrorInfo(-1004, (null != error) ? error.toString() : "Null"));
                }

                public void onSuccess(String token) {
                    LoginFlow.this.executeLogin(new GuestLoginRequest(act, "google", token));
                }
            });
        }

        /**
         * Device guest login: a plain GuestLoginRequest goes straight to executeLogin with no
         * provider step.
         */
        public void doGuestLogin(Activity act, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doGuestLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;
            executeLogin(new GuestLoginRequest(act));
        }


        /**
         * Naver login, error code -1008; saved type 9 leads to the quick login.
         */
        public void doNaverLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doNaverLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            if (isLoginTypeMatched(act, 9)) {
                doNaverQuickLogin(act, callback);
            } else {
                NaverApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    public void onCancel() {
                        String errorMessage = String.format(USER_CANCEL_MESSAGE, "Naver");
                        LoginFlow.this.onModelFail(new ErrorInfo(-1008, errorMessage));
                    }

                    public void onError(ErrorInfo error) {
                        LoginFlow.this.onModelFail(new ErrorInfo(-1008, (null != error) ? error.toString() : "Null"));
                    }

                    public void onSuccess(String token) {
                        LoginFlow.this.executeLogin(new GuestLoginRequest(act, "naver", token));
                    }
                });
            }
        }

        public void doNaverQuickLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doNaverQuickLogin() is called");

            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;
            NaverApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Naver");
                    LoginFlow.this.onModelFail(new ErrorInfo(-1008, errorMessage));
                }

                public void onError(ErrorInfo error) {
                    LoginFlow.this.onModelFail(new ErrorInfo(-1008, (null != error) ? error.toString() : "Null"));
                }

                public void onSuccess(String token) {
                    LoginFlow.this.executeLogin(new GuestLoginRequest(act, "naver", token));
                }
            });
        }

        /**
         * Logs in again with the account and password saved from the last account login. A value
         * that EmailValidator accepts as an email uses PasswordLoginRequest, and anything else
         * uses UserIdLoginRequest. The credentials stay in the fields so saveLoginResult can store
         * them again for a type 1 result.
         */
        public void doSdkQuickLogin(Activity activity, ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doSdkQuickLogin() is called");
            this.activity = activity;
            this.callback = callback;

            loginAccount = AccountInfoControl.getLastLoginAccount(activity);
            loginPassword = AccountInfoControl.getLastLoginPassword(activity);
            if (EmailValidator.isEmail(loginAccount)) executeLogin(new PasswordLoginRequest(activity, this.loginAccount, loginPassword));//이메일 주소로서의 로그인
            else executeLogin(new UserIdLoginRequest(activity, this.loginAccount, loginPassword));//유저명으로서의 로그인
        }

        /**
         * Twitter login, error code -1007; saved type 5 leads to the quick login.
         */
        public void doTwitterLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doTwitterLogin() is called");
            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            if (isLoginTypeMatched(act, 5)) {
                doTwitterQuickLogin(act, callback);
            } else {
                TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                    public void onCancel() {
                        String errorMessage = String.format(USER_CANCEL_MESSAGE, "Twitter");
                        LoginFlow.this.onModelFail(new ErrorInfo(-1007, errorMessage));
                    }

                    public void onError(ErrorInfo error) {
                        LoginFlow.this.onModelFail(new ErrorInfo(-1007, (null != error) ? error.toString() : "Null"));
                    }

                    public void onSuccess(String token) {
                        LoginFlow.this.executeLogin(new GuestLoginRequest(act, "twitter", token));
                    }
                });
            }
        }

        public void doTwitterQuickLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doTwitterQuickLogin() is called");
            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            TwitterApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Twitter");
                    LoginFlow.this.onModelFail(new ErrorInfo(-1007, errorMessage));
                }

                public void onError(ErrorInfo error) {
                    LoginFlow.this.onModelFail(new ErrorInfo(-1007, (null != error) ? error.toString() : "Null"));
                }

                public void onSuccess(String token) {
                    LoginFlow.this.executeLogin(new GuestLoginRequest(act, "twitter", token));
                }
            });
        }

        /**
         * Wechat login, error code -1005. There is no isLoginTypeMatched check or quick variant,
         * so this always starts the interactive Wechat login.
         */
        public void doWechatLogin(final Activity act, final ISDK.Callback<String> callback) {
            BlackLog.showLogD("", "doWechatLogin() is called");
            activity = act;
            this.callback = callback;
            loginAccount = null;
            loginPassword = null;

            WechatApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
                public void onCancel() {
                    String errorMessage = String.format(USER_CANCEL_MESSAGE, "Wechat");
                    LoginFlow.this.onModelFail(new ErrorInfo(-1005, errorMessage));
                }

                public void onError(ErrorInfo error) {
                    LoginFlow.this.onModelFail(new ErrorInfo(-1005, (null != error) ? error.toString() : "Null"));
                }

                public void onSuccess(String token) {
                    LoginFlow.this.executeLogin(new GuestLoginRequest(act, "wechat", token));
                }
            });
        }

        /**
         * Reports a failed attempt: -1001 shows the network error toast, -1002 is only logged, 102
         * shows the invalid-credentials dialog, and any other state shows its message as a toast.
         * errorInfo must not be null because getState is read first.
         */
        public void onModelFail(ErrorInfo errorInfo) {
            if (-1001 == errorInfo.getState()) {
                BlackLog.showLogE("response is null");
                CustomLog.Toast(activity, R.string.vsdk_network_error);

            } else if (-1002 == errorInfo.getState()) {
                BlackLog.showLogE("user cancel the task");
            } else if (102 == errorInfo.getState()) {
                ActionDialog.create(activity).showInvalidCredentials().show();
            } else {
                CustomLog.Toast(activity, errorInfo.getMsg());
            }

            clearSessionIf(false);

            // The callback gets the same ErrorInfo before the error is reported; a null callback
            // only skips that notification.
            if (null != callback) callback.onError(errorInfo);
            ErrorReporter.reportLoginError(activity, errorInfo);
        }

        /**
         * The result is saved before the caller is notified, so UserInfo already holds the new
         * session when onSuccess receives the token.
         */
        public void onModelSuccess(UserInfoResponse userInfoResponse) {
            saveLoginResult(activity, userInfoResponse, loginAccount, loginPassword);
            // The float ball and the bulletin config fetch run only when there is a callback to
            // notify.
            if (null != callback) {
                callback.onSuccess(userInfoResponse.getToken());
                FloatBallControl.afterLogin();

                BulletinControl.fetchBulletinConfig(activity);
            }
        }
    }


    /**
     * Copies the server reply into the UserInfo singleton and persistent account storage, starts
     * the 90-minute token refresh, and reports login events. The given account and password are
     * saved only for user type 1; other types ignore them, so null is accepted there.
     */
    public static void saveLoginResult(Context context, UserInfoResponse userResponse, String loginAccount, String loginPassword) {
        String userId = userResponse.getUserId();
        int userType = userResponse.getUserType();
        String nickName = userResponse.getNickName();
        String bindUid = userResponse.getBindUid();
        String bindMail = userResponse.getBindMail();
        String bindPhone = userResponse.getBindPhone();
        String bindGiftCert = userResponse.getBindGiftCert();

        // Tags crash reports with the user id before anything else is stored.
        FirebaseApi.getInstance().setCrashlyticsUserIdentifier(userId);

        UserInfo.getInstance().setUserId(userId);
        UserInfo.getInstance().setSessionToken(userResponse.getToken());
        UserInfo.getInstance().setLoginType(userType);
        UserInfo.getInstance().setAvatarUrl(nickName);
        UserInfo.getInstance().setBindUid(bindUid);
        UserInfo.getInstance().setBindMail(bindMail);
        UserInfo.getInstance().setBindPhone(bindPhone);
        UserInfo.getInstance().setBindGiftCert(bindGiftCert);

        AccountInfoControl.saveLoginSuccessType(context, userType, nickName);
        AccountInfoControl.saveLastLoginUserId(context, userId);
        if (userType == 1) {
            AccountInfoControl.saveLoginPassword(context, loginAccount, loginPassword);//저장할때 로그인이름과 비밀번호 저장.
            AccountInfoControl.saveLoginAccount(context, loginAccount, loginPassword);//저장할때 로그인이름과 비밀번호 저장.
        }

        // Uses a new id taken from the current time, which replaces any refresh chain from an
        // earlier login; 5400000 ms is 90 minutes.
        scheduleTokenRefresh(context, System.currentTimeMillis(), 5400000);//API로그인 성공후 로그인 토큰 갱신

        BlackLog.showLogI("SDK LOGIN REPORT STATE");
        ErrorReporter.reportLoginState(context);

        EventControl.reportRegisterGameAccount(context);
        EventControl.reportLoginTwiceWithin5DaysFromActivation(context);
        EventControl.reportLoginAfter7DaysFromActivation(context);
        EventControl.reportFiveLoginsInDay(context);

        BlackLog.showLogI("SDK LOGIN REPORT END");
        ErrorReporter.reportLoginEnd(context);

        AccountInfoControl.refreshUserInfo(context);
    }
}
