/*
 * Registration form of the account dialog. initView shows the form through showPage and keeps its
 * inputs, and refreshView clears them. submit validates the input and then chooses between two
 * presenter requests, depending on whether a guest session is active; results reach the dialog
 * through LoginPageLayout. The back button returns through the dialog's goBack.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;

/**
 * <h1>注册界面</h1>
 * <p>Registers an SDK account and logs in with it. While a guest is logged in, the guest's
 * token goes with the new account (signUp), so the guest's progress moves to it.</p>
 */
public class RegisterLayout extends LoginPageLayout {

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private Button backButton;

    public RegisterLayout(AccountDialog dialog, Activity activity) {
        // A failed request must not clear the logged-in guest, whose token a retry sends again.
        super(dialog, activity, new LoginPresenter(activity, false));
    }

    @Override
    protected void initView() {
        showPage(R.layout.vsdk_layout_register);

        accountInput = dialog.findViewById(R.id.layout_register_account_et);
        passwordInput = dialog.findViewById(R.id.layout_register_password_et);
        confirmInput = dialog.findViewById(R.id.layout_register_confirm_et);
        submitButton = (Button) findClickableView(dialog, R.id.layout_register_submit_btn);
        backButton = (Button) findClickableView(dialog, R.id.layout_register_back_btn);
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
        // Only the account is trimmed; the password and its confirmation are passed as typed, so
        // spaces count in them.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // An empty account is caught here with its own message before checkNewAccount sees the
        // three values; a false from checkNewAccount also ends submit without sending a request.
        if (TextUtils.isEmpty(account)) {
            CustomLog.Toast(context, R.string.vsdk_form_account_empty);
            return;
        }
        if (!checkNewAccount(account, password, confirmInput.getText().toString())) {
            return;
        }
        UserInfo info = UserInfo.getInstance();
        // Both conditions are needed. Login type 4 with a token present goes to signUp; a type-4
        // login with an empty token, or any other login type, falls through to a plain
        // registration.
        if (4 == info.getLoginType() && !TextUtils.isEmpty(info.getSessionToken())) {
            // The token is read from UserInfo at submit time rather than kept from an earlier
            // moment.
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
}
