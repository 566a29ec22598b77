/*
 * Shared base for the login dialog's pages, holding the AccountDialog and LoginPresenter that
 * every subclass uses. Subclasses call showPage from initView, so the content view is set and the
 * presenter attached before any button can start a request. Presenter results return through
 * onPresentSuccess, which casts the response to UserInfoResponse for the dialog, and through
 * onPresentError. onDismiss detaches the presenter, so the page stops receiving results once the
 * dialog goes away.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h1>登陆弹窗的登录页</h1>
 * <p>Base of the login dialog's pages that log in through a LoginPresenter. A login ends in the
 * dialog's handleLogin; a failure is shown and goes to the dialog's callback.</p>
 */
abstract class LoginPageLayout extends BaseLayout {

    /**
     * Shared with subclasses, which use it to find views and to switch pages.
     */
    protected final AccountDialog dialog;
    /**
     * Each subclass passes this in, so it can choose the presenter's constructor arguments.
     */
    protected final LoginPresenter presenter;

    LoginPageLayout(AccountDialog dialog, Activity activity, LoginPresenter presenter) {
        super(activity);
        this.dialog = dialog;
        this.presenter = presenter;
    }

    /**
     * Shows the page's layout in the dialog and attaches the page to the presenter. The dialog
     * keeps a page and attaches it again, so the page is attached on every attach and detached
     * when the dialog goes away.
     */
    protected void showPage(int layoutResID) {
        dialog.setContentView(layoutResID);
        presenter.attachView(this);
    }

    /**
     * Shows the platform buttons the login-type switch (LoginPlatform) allows and hides the others.
     */
    protected void showAllowedPlatforms(Button facebookButton, Button googleButton, Button twitterButton,
                                        Button naverButton, Button amazonButton) {
        // Each flag controls exactly one button; a false flag uses GONE, so the hidden button
        // takes no space in the layout.
        facebookButton.setVisibility(LoginPlatform.FACEBOOK ? View.VISIBLE : View.GONE);
        googleButton.setVisibility(LoginPlatform.GOOGLE ? View.VISIBLE : View.GONE);
        twitterButton.setVisibility(LoginPlatform.TWITTER ? View.VISIBLE : View.GONE);
        naverButton.setVisibility(LoginPlatform.NAVER ? View.VISIBLE : View.GONE);
        amazonButton.setVisibility(LoginPlatform.AMAZON ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDismiss() {
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        // The cast assumes every presenter success on these pages carries a UserInfoResponse; any
        // other response type would throw a ClassCastException here.
        dialog.handleLogin((UserRequests.UserInfoResponse) response);
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        // The error is shown on screen before it is passed on through the dialog.
        toastPresentError(error);
        dialog.notifyError(error);
    }
}
