/*
 * Runs the login flow as a dialog that swaps in account layouts and reports the result through one
 * ISDK.Callback<String>. setCallback and setGuestCallback store the callback and call load, which
 * picks the guest layout or the third-party layout from the guestLogin flag and LoginControl
 * state. setRegisterCallback and setBindCallback go straight to their layouts. handleLogin
 * receives a user info response and either shows the third-party layout or calls finishLogin and
 * dismisses. The token field is shared between setToken, handleLogin and finishLogin, and the
 * restored flag links onPause, onResume and finishLogin.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.log.BlackLog;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.UserRequests.UserInfoResponse;
import com.welnemex.sdk.core.view.layout.BindLayout;
import com.welnemex.sdk.core.view.layout.GuestLayout;
import com.welnemex.sdk.core.account.ImportTask;
import com.welnemex.sdk.core.account.LogInfoLayout;
import com.welnemex.sdk.core.view.layout.RegisterLayout;
import com.welnemex.sdk.core.account.RegisterTask;
import com.welnemex.sdk.core.view.layout.ThirdPartyLayout;
import com.welnemex.sdk.core.view.layout.UserLayout;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h1>SDK 中的登陆弹窗</h1>
 */
public class AccountDialog extends ActivityBoundDialog {

    /**
     * Cached layouts, created on first use and re-attached on later loads, so their state carries
     * over between visits.
     */
    private GuestLayout guestLayout;
    private ThirdPartyLayout thirdLayout;
    private RegisterLayout registerLayout;
    private BindLayout bindLayout;
    /**
     * Cached RegisterTask. A canceled dismissal clears it, so the next loadFeedbackLayout builds a
     * fresh one.
     */
    private RegisterTask feedbackLayout;
    /**
     * Shared result callback; when it is null, cancelCallback, finishLogin and notifyError do
     * nothing.
     */
    private ISDK.Callback<String> callback;

    private AccountDialog(Activity activity) {
        super(activity);
        this.dialog = this;
        // Touches outside do not close the dialog, so it only closes through its own layouts or a
        // dismiss call.
        setCanceledOnTouchOutside(false);
    }

    public static AccountDialog create(Activity activity) {
        return new AccountDialog(activity);
    }

    /**
     * False only after onPause has hidden a visible dialog, until onResume shows it again or
     * finishLogin resets it.
     */
    private boolean restored = true;
    /**
     * Set by setGuestCallback and not cleared in this class, so every later load call also goes to
     * the guest layout.
     */
    private boolean guestLogin = false;

    @Override
    public void onPause() {
        super.onPause();
        // hide rather than dismiss keeps the attached layout, so onResume can show the same
        // content again.
        if (isShowing()) {
            restored = false;
            hide();
        } else {
            restored = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!restored) {
            show();
            // If a guest layout was never created and a third-party layout exists, that layout is
            // refreshed after the dialog is shown again.
            if (guestLayout == null && thirdLayout != null) {
                thirdLayout.refresh();
            }
            restored = true;
        }
    }

    public void cancelCallback() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Creates the RegisterTask once and re-attaches the same instance on later calls, until a
     * canceled dismissal clears the cache.
     */
    public void loadFeedbackLayout() {
        if (feedbackLayout == null) {
            feedbackLayout = new RegisterTask(this, activity);
        }
        feedbackLayout.attach(this);
    }

    public void loadLogInfoLayout() {
        // A new LogInfoLayout is built on every call, unlike the cached layouts.
        new LogInfoLayout(this, activity).attach(this);
    }

    public void loadGuestLayout() {
        if (guestLayout == null) {
            guestLayout = new GuestLayout(this, activity);
        }
        guestLayout.attach(this);
    }

    public void loadBindLayout() {
        if (bindLayout == null) {
            bindLayout = new BindLayout(this, activity);
        }
        bindLayout.attach(this);
    }

    public void loadRegisterLayout() {
        if (registerLayout == null) {
            registerLayout = new RegisterLayout(this, activity);
        }
        registerLayout.attach(this);
    }

    public void reloadUser() {
        // Passes false as the fromLogin flag, which is what separates it from other loadUserLayout
        // callers.
        loadUserLayout(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        // Runs only on finger lift. It hides the soft keyboard and the system UI, then falls
        // through to default touch handling.
        if (window != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(activity, window);
            ActivityDialogManager.hideSystemUi(getWindow());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        // Reports only after super.show has run, so the report comes after the window is visible.
        ErrorReporter.report(activity);
    }

    /**
     * 加载登陆所需要加载的界面
     */
    @Override
    protected void load() {
        // 游客登陆
        if (guestLogin) {
            // guestLogin is checked first, so setGuestCallback reaches the guest layout even when
            // the last login type was 4.
            loadGuestLayout();
        }
        // 上一次是游客登陆（登陆类型 4）
        else if (LoginControl.isLoginTypeMatched(activity, 4)) {
            // Passes true as showPrimaryPage, which becomes the isAuto argument of the third-party
            // layout.
            loadPrimary(true);
        }
        else if (LoginControl.canLoginNow(activity)) {
            // The last login was not type 4 but LoginControl allows a login now, so the
            // third-party layout opens with isAuto false.
            loadPrimary(false);
        }
        // 加载游客界面
        else {
            loadGuestLayout();
        }
    }

    /**
     * <h1>设置登陆的回调</h1>
     * <p>并且加载登录界面</p>
     *
     * @param callback 登陆回调
     * @return 登陆弹窗
     */
    public AccountDialog setCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        // Each setCallback call runs load again and attaches a fresh choice of layout.
        load();
        return this;
    }

    public AccountDialog setGuestCallback(ISDK.Callback<String> callback) {
        // The flag is set before setCallback runs load, so the guest branch wins.
        guestLogin = true;
        return setCallback(callback);
    }

    /**
     * 设置回调并加载注册界面
     *
     * @param callback 注册回调
     * @return 当前弹窗
     */
    public AccountDialog setRegisterCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        loadRegisterLayout();
        // registerLayout is never null here, because loadRegisterLayout has just created it if
        // needed.
        registerLayout.refresh();
        return this;
    }

    /**
     * 设置回调并加载游客绑定界面
     *
     * @param callback 绑定回调
     * @return 当前弹窗
     */
    public AccountDialog setBindCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        loadBindLayout();
        return this;
    }

    /**
     * <h1>按操作加载登陆界面</h1>
     *
     * @param action   登陆操作
     * @param account  登陆账号
     * @param callback 登陆回调
     * @return 当前弹窗
     */
    public AccountDialog dispatchActionAndShow(String action, String account, ISDK.Callback<String> callback) {
        // Returns this for chaining. The callback goes only to the layout that dispatchAction
        // builds, not to the dialog's callback field.
        dispatchAction(action, account, callback);
        return this;
    }

    /**
     * <h1>加载一级登陆界面</h1>
     *
     * @param showPrimaryPage 是否为自动登陆
     */
    public void loadPrimary(boolean showPrimaryPage) {
        // No user info is passed; handleLogin is the path that supplies it.
        loadThirdPartyLayout(null, showPrimaryPage);
    }

    /**
     * Empty means no token. setToken stores only non-empty values, handleLogin stores the response
     * token, and finishLogin clears it after notifying a callback.
     */
    private String token = "";

    /**
     * <h1>根据命令加载登陆界面</h1>
     *
     * @param command  需要加载的界面："import"、"show"，其余按注册处理
     * @param param    "show" 时传入的参数
     * @param callback "import" 时使用的回调
     */
    public void dispatchAction(String command, String param, ISDK.Callback<String> callback) {
        // command must not be null, because a switch on a null String throws NullPointerException.
        // "import" passes the callback argument, "show" passes param, and "register" or any other
        // string builds the no-argument ImportTask.
        switch (command) {
            case "import":
                new ImportTask(this, activity, callback).attach(this);
                break;
            case "show":
                new ImportTask(this, activity, param).attach(this);
                break;
            case "register":
            default:
                new ImportTask(this, activity).attach(this);
                break;
        }
    }

    /**
     * finishLogin modes: MODE_IMPORT reports the stored token field, and any other mode reports
     * the token argument.
     */
    public static final int MODE_IMPORT = 0;
    public static final int MODE_SHOW = 1;

    public void loadThirdPartyLayout(UserInfoResponse mUserInfo, boolean isAuto) {
        // Replaces thirdLayout on every call; onResume later refreshes whichever instance was
        // built last.
        thirdLayout = new ThirdPartyLayout(this, activity, mUserInfo, isAuto);
        thirdLayout.attach(this);
    }

    /**
     * Empty override, so the back key does not close or cancel the login dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public void setToken(String token) {
        // An empty or null argument keeps the previous token, but the register layout is loaded
        // either way.
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }
        loadRegisterLayout();
    }

    public void finishLogin(int mode, String token) {
        if (callback != null) {
            // Set so an onResume after a completed login does not show the dialog again.
            restored = true;
            if (mode == MODE_IMPORT) {
                // Example: with MODE_IMPORT and an empty token field, onError gets
                // LOGIN_TOKEN_EMPTY even when the token argument is non-empty, because this branch
                // ignores the argument.
                if (TextUtils.isEmpty(this.token)) {
                    callback.onError(ErrorCodes.LOGIN_TOKEN_EMPTY);
                } else {
                    callback.onSuccess(this.token);
                    FloatBallControl.afterLogin();
                    BulletinControl.fetchBulletinConfig(activity);
                }
            } else {
                callback.onSuccess(token);
                FloatBallControl.afterLogin();
                BulletinControl.fetchBulletinConfig(activity);
            }
            // Cleared so a later MODE_IMPORT cannot report a stale token; when callback is null
            // the field is left unchanged.
            this.token = "";
        }
    }

    /**
     * <h1>加载用户界面</h1>
     *
     * @param fromLogin 传给用户界面的标记
     */
    public void loadUserLayout(boolean fromLogin) {
        // A new UserLayout is built on every call.
        new UserLayout(this, activity, fromLogin).attach(this);
    }


    @Override
    public void onDismissed(boolean canceled) {
        super.onDismissed(canceled);
        if (canceled) {
            feedbackLayout = null;
        }
        // After every dismissal, canceled or not, the guest layout is attached, so the dialog's
        // next content starts there.
        loadGuestLayout();
    }

    public void handleLogin(UserInfoResponse mUserInfo) {
        if (callback == null) {
            // callback is null here, so finishLogin returns without effect and this branch only
            // dismisses.
            finishLogin(MODE_SHOW, mUserInfo.getToken());
            dismiss();
            return;
        }
        // Stored before branching, so a later MODE_IMPORT finish reports this response's token.
        token = mUserInfo.getToken();
        // 用户类型 4 为游客
        if (mUserInfo.getUserType() == 4) {
            // The previous guest id and API URL are read before being overwritten with the current
            // ones.
            String lastGuestUserId = PreferenceStore.getString(activity, "GuestUserId", "");
            // Outcomes for a guest: no stored id falls through to finishLogin; the same id gives
            // an auto third-party layout; a new id on the same API URL gives a non-auto layout
            // plus the "already_binding_account" action dialog; a new id on another URL gives an
            // auto layout.
            PreferenceStore.putString(activity, "GuestUserId", mUserInfo.getUserId());
            // The default is the current URL, so when no URL was stored, a changed user id is
            // treated as the same server.
            String lastGuestApiUrl = PreferenceStore.getString(activity, "GuestApiUrl", ApiUrls.getApiUrl());
            PreferenceStore.putString(activity, "GuestApiUrl", ApiUrls.getApiUrl());
            if (TextUtils.isEmpty(lastGuestUserId)) {
                //第一次游客直接完成登陆
            } else {
                if (lastGuestUserId.equals(mUserInfo.getUserId())) {
                    loadThirdPartyLayout(mUserInfo, true);
                    return;
                } else {
                    BlackLog.showLogI("UserId 已更改 old = " + lastGuestUserId + " new = " + mUserInfo.getUserId());
                    if (lastGuestApiUrl.equals(ApiUrls.getApiUrl())) {
                        loadThirdPartyLayout(mUserInfo, false);
                        ActionDialog.create(activity).startAction("already_binding_account").show();
                        return;
                    } else {
                        loadThirdPartyLayout(mUserInfo, true);
                        return;
                    }
                }
            }
        } else if (mUserInfo.getUserType() == 1) {
            BlackLog.showLogI("!!mNickname = " + mUserInfo.getNickName());
            // Type 1 always gets the third-party layout with isAuto false and never finishes the
            // login here.
            loadThirdPartyLayout(mUserInfo, false);
            return;
        } else if ((mUserInfo.getUserType() == 2) || (mUserInfo.getUserType() == 3)
                || (mUserInfo.getUserType() == 5) || (mUserInfo.getUserType() == 9)
                || (mUserInfo.getUserType() == 6) || (mUserInfo.getUserType() == 7)) {
            BlackLog.showLogE("!!Third mNickname = " + mUserInfo.getNickName());
            // Types 2, 3, 5, 6, 7 and 9 take the same non-auto third-party path as type 1.
            loadThirdPartyLayout(mUserInfo, false);
            return;
        }
        // Reached by a first-time guest and by any type not listed above; the login completes at
        // once and the dialog closes.
        finishLogin(MODE_SHOW, mUserInfo.getToken());
        dismiss();
    }


    public void notifyError(ErrorInfo errorInfo) {
        if (callback != null) {
            // The error goes only to the callback; the dialog stays open and its layout is
            // unchanged.
            callback.onError(errorInfo);
        }
    }
}
