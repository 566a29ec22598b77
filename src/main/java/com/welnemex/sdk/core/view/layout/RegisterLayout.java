package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h1>注册界面</h1>
 * <p>Registers an SDK account and logs in with it. While a guest is logged in, the guest's
 * token goes with the new account (signUp), so the guest's progress moves to it.</p>
 */
public class RegisterLayout extends BaseLayout {

    private final AccountDialog dialog;
    private final LoginPresenter presenter;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private Button backButton;

    public RegisterLayout(AccountDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        // A failed request must not clear the logged-in guest, whose token a retry sends again.
        this.presenter = new LoginPresenter(activity, false);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_register);
        presenter.attachView(this);

        accountInput = (EditText) dialog.findViewById(R.id.layout_register_account_et);
        passwordInput = (EditText) dialog.findViewById(R.id.layout_register_password_et);
        confirmInput = (EditText) dialog.findViewById(R.id.layout_register_confirm_et);
        submitButton = (Button) dialog.findViewById(R.id.layout_register_submit_btn);
        backButton = (Button) dialog.findViewById(R.id.layout_register_back_btn);

        submitButton.setOnClickListener(this);
        submitButton.setOnTouchListener(this);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);
    }

    /**
     * Empties the form, since the dialog keeps this layout and shows it again.
     */
    @Override
    protected void refreshView() {
        accountInput.setText("");
        passwordInput.setText("");
        confirmInput.setText("");
    }

    private void submit() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            CustomLog.Toast(context, R.string.vsdk_form_account_empty);
            return;
        }
        // A registered account logs in by mail address, so it must be one.
        if (!EmailValidator.isValidEmail(account)) {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            return;
        }
        if (!password.equals(confirmInput.getText().toString())) {
            CustomLog.Toast(context, R.string.vsdk_password_notmatch_content);
            return;
        }
        if (!EmailValidator.checkPassword(password)) {
            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
            return;
        }
        UserInfo info = UserInfo.getInstance();
        if (4 == info.getLoginType() && !TextUtils.isEmpty(info.getSessionToken())) {
            presenter.signUp(account, password, info.getSessionToken());
        } else {
            presenter.registerWithSdk(account, password);
        }
    }

    @Override
    public void onClick(View v) {
        if (submitButton == v) {
            submit();
        } else if (backButton == v) {
            dialog.goBack();
        }
    }

    @Override
    protected void onDismiss() {
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        dialog.handleLogin((UserRequests.UserInfoResponse) response);
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        if (-1001 == error.getState()) {
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 != error.getState()) {
            CustomLog.Toast(context, error.getMsg());
        }
        dialog.notifyError(error);
    }
}
