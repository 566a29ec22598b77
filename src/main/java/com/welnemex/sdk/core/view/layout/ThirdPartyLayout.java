/*
 * Primary login page. initView shows the page, collects every button and, when a UserInfoResponse
 * was given, shows the current-user row. refreshView then sets which login ways are visible, and
 * only after that does auto mode act. Each login button starts a request on this page's presenter,
 * whose success reaches dialog.handleLogin through LoginPageLayout; the other buttons hand off to
 * the dialog. userInfo and isAuto are final, so a page the dialog keeps and shows again stays in
 * the same mode.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;

/**
 * <h1>一级登陆界面</h1>
 * <p>Lists every login way the platform switches allow. With a user it is the page after a
 * login: the game starts with the token the dialog keeps, or the user page opens. Auto mode
 * logs in again with the last login type, or, with a user, starts the game at once.</p>
 */
public class ThirdPartyLayout extends LoginPageLayout {

    private static final String TAG = "ThirdPartyLayout";

    /**
     * Null when no user is given; it decides whether the user row is shown and, with isAuto,
     * whether startGame or autoLogin runs.
     */
    private final UserRequests.UserInfoResponse userInfo;
    private final boolean isAuto;

    private Button startButton;
    private Button centerButton;
    private Button guestButton;
    private Button accountButton;
    private Button facebookButton;
    private Button googleButton;
    private Button twitterButton;
    private Button naverButton;
    private Button amazonButton;
    private Button wechatButton;
    private Button registerButton;

    public ThirdPartyLayout(AccountDialog dialog, Activity activity, UserRequests.UserInfoResponse userInfo, boolean isAuto) {
        super(dialog, activity, new LoginPresenter(activity));
        this.userInfo = userInfo;
        this.isAuto = isAuto;
    }

    @Override
    protected void initView() {
        showPage(R.layout.vsdk_layout_thirdparty);

        startButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_start_btn);
        centerButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_center_btn);
        guestButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_guest_btn);
        accountButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_account_btn);
        facebookButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_facebook_btn);
        googleButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_google_btn);
        twitterButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_twitter_btn);
        naverButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_naver_btn);
        amazonButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_amazon_btn);
        wechatButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_wechat_btn);
        registerButton = (Button) findClickableView(dialog, R.id.layout_thirdparty_register_btn);

        if (userInfo != null) {
            LinearLayout userLayout = dialog.findViewById(R.id.layout_thirdparty_user_ll);
            userLayout.setVisibility(View.VISIBLE);
            TextView userText = dialog.findViewById(R.id.layout_thirdparty_user_tv);
            // Falls back to the user id when the nickname is null or empty. For example, an empty
            // nickname with user id "1001" shows "1001" in the row.
            String name = TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getUserId() : userInfo.getNickName();
            userText.setText(activity.getString(R.string.vsdk_thirdparty_current_user, name));
        }
        // Runs before the auto step, so the visible login ways already match LoginPlatform if an
        // auto login falls back to the list.
        refreshView();

        // Auto mode acts only after every view is set, so a failed auto login still leaves a
        // complete page on screen.
        if (isAuto) {
            if (userInfo != null) {
                // Logged in again as the same user: nothing to choose.
                startGame();
            } else {
                autoLogin();
            }
        }
    }

    /**
     * The login ways follow LoginPlatform, which the login-type switch updates; the account
     * login and registration are always offered.
     */
    @Override
    protected void refreshView() {
        guestButton.setVisibility(LoginPlatform.GUEST ? View.VISIBLE : View.GONE);
        showAllowedPlatforms(facebookButton, googleButton, twitterButton, naverButton, amazonButton);
        wechatButton.setVisibility(LoginPlatform.WECHAT ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs in silently with the type of the last login (4 guest, 1 account, 2 Facebook, 3 Google,
     * 5 Twitter, 7 Amazon, 9 Naver). Other types leave the list to the user, and so does a failed
     * auto login.
     */
    private void autoLogin() {
        // The type comes from the stored last login. A value with no case, for example 6 or 8,
        // lands in default: nothing is requested and the list stays on screen.
        int userType = AccountInfoControl.getLastLoginUserType(activity);
        BlackLog.showLogD(TAG, "autoLogin -> userType:" + userType);
        switch (userType) {
            case 4:
                // The guest and SDK-account auto logins take no activity; the platform ones take
                // it, as their interactive logins in onClick do.
                presenter.autoLoginGuest();
                break;
            case 1:
                presenter.autoLoginSdk();
                break;
            case 2:
                presenter.autoLoginFacebook(activity);
                break;
            case 3:
                presenter.autoLoginGoogle(activity);
                break;
            case 5:
                presenter.autoLoginTwitter(activity);
                break;
            case 7:
                presenter.autoLoginAmazon(activity);
                break;
            case 9:
                presenter.autoLoginNaver(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Completes the login with the token the dialog kept from handleLogin.
     */
    private void startGame() {
        // Same completion as UserLayout's start button: finishLogin with MODE_IMPORT and a null
        // second argument, then dismiss, in that order.
        dialog.finishLogin(AccountDialog.MODE_IMPORT, null);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (startButton == v) {
            startGame();
        } else if (centerButton == v) {
            dialog.loadUserLayout(true);
        } else if (guestButton == v) {
            // The guest button is visible only while LoginPlatform.GUEST holds, so this branch is
            // reached only with that switch on.
            presenter.loginAsGuest();
        } else if (accountButton == v) {
            // The same action as GuestLayout's account button, so both entry pages open the same
            // account login page.
            dialog.dispatchAction("show", AccountInfoControl.getLastLoginAccount(activity), null);
        } else if (facebookButton == v) {
            presenter.loginFacebook(activity);
        } else if (googleButton == v) {
            presenter.loginGoogle(activity);
        } else if (twitterButton == v) {
            presenter.loginTwitter(activity);
        } else if (naverButton == v) {
            presenter.loginNaver(activity);
        } else if (amazonButton == v) {
            presenter.loginAmazon(activity);
        } else if (wechatButton == v) {
            presenter.loginWechat(activity);
        } else if (registerButton == v) {
            dialog.loadRegisterLayout();
        }
    }
}
