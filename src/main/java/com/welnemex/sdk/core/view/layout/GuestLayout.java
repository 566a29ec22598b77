package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h1>登陆弹窗的游客入口</h1>
 * <p>The first page of the login dialog for a player with no usable last login: a guest login,
 * the account login, registration, and the primary page with every other way.</p>
 */
public class GuestLayout extends BaseLayout {

    private static final String TAG = "GuestLayout";

    private final AccountDialog dialog;
    private final LoginPresenter presenter;

    private Button guestButton;
    private Button accountButton;
    private Button registerButton;
    private Button moreButton;

    public GuestLayout(AccountDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.presenter = new LoginPresenter(activity);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_guest);
        // The dialog keeps this instance and attaches it again, so the view is attached on every
        // attach and detached when the dialog goes away.
        presenter.attachView(this);

        guestButton = (Button) dialog.findViewById(R.id.layout_guest_guest_btn);
        accountButton = (Button) dialog.findViewById(R.id.layout_guest_account_btn);
        registerButton = (Button) dialog.findViewById(R.id.layout_guest_register_btn);
        moreButton = (Button) dialog.findViewById(R.id.layout_guest_more_btn);

        guestButton.setOnClickListener(this);
        guestButton.setOnTouchListener(this);
        accountButton.setOnClickListener(this);
        accountButton.setOnTouchListener(this);
        registerButton.setOnClickListener(this);
        registerButton.setOnTouchListener(this);
        moreButton.setOnClickListener(this);
        moreButton.setOnTouchListener(this);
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
            dialog.loadPrimary(false);
        }
    }

    @Override
    protected void onDismiss() {
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        BlackLog.showLogD(TAG, "guest login success");
        dialog.handleLogin((UserRequests.UserInfoResponse) response);
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        // -1001 is a request that got no reply and is shown as a network error; -1002 is a
        // cancelled task and shows nothing.
        if (-1001 == error.getState()) {
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 != error.getState()) {
            CustomLog.Toast(context, error.getMsg());
        }
        dialog.notifyError(error);
    }
}
