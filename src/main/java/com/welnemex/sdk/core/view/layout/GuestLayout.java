/*
 * Entry page of the account dialog, built on LoginPageLayout: initView shows the layout through
 * showPage, which also attaches this page to its own LoginPresenter, and each click either starts
 * a presenter login or asks the AccountDialog to change page. A successful guest login comes back
 * through onPresentSuccess, which logs and then lets the base class hand the response to the
 * dialog's handleLogin. Failures take the base class's toast-and-notify path.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * <h1>登陆弹窗的游客入口</h1>
 * <p>The first page of the login dialog for a player with no usable last login: a guest login,
 * the account login, registration, and the primary page with every other way.</p>
 */
public class GuestLayout extends LoginPageLayout {

    private static final String TAG = "GuestLayout";

    private Button guestButton;
    private Button accountButton;
    private Button registerButton;
    private Button moreButton;

    public GuestLayout(AccountDialog dialog, Activity activity) {
        // Each GuestLayout creates its own presenter with the one-argument constructor, unlike
        // RegisterLayout, which passes false.
        super(dialog, activity, new LoginPresenter(activity));
    }

    @Override
    protected void initView() {
        showPage(R.layout.vsdk_layout_guest);

        // The four buttons are kept so that onClick can tell them apart by reference.
        guestButton = (Button) findClickableView(dialog, R.id.layout_guest_guest_btn);
        accountButton = (Button) findClickableView(dialog, R.id.layout_guest_account_btn);
        registerButton = (Button) findClickableView(dialog, R.id.layout_guest_register_btn);
        moreButton = (Button) findClickableView(dialog, R.id.layout_guest_more_btn);
    }

    @Override
    public void onClick(View v) {
        if (guestButton == v) {
            presenter.loginAsGuest();
        } else if (accountButton == v) {
            // The account login page, filled with the account used last.
            dialog.dispatchAction("show", AccountInfoControl.getLastLoginAccount(activity), null);
        } else if (registerButton == v) {
            dialog.loadRegisterLayout();
        } else if (moreButton == v) {
            // Passes false to loadPrimary, the same value UserLayout's switch-account path uses.
            dialog.loadPrimary(false);
        }
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        BlackLog.showLogD(TAG, "guest login success");
        // Calling super is what passes the response on to dialog.handleLogin; the log line alone
        // does not complete the login.
        super.onPresentSuccess(flag, response);
    }
}
