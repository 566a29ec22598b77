/*
 * Serves three forms on one layout, chosen by the public constructor: the name constructor gives
 * login, the callback constructor gives import, and the two-argument constructor gives
 * registration. initView relabels the form and hides fields for its mode. submit checks the input
 * and sends it to LoginPresenter, or, for an import, to TakeOverClientImpl. Presenter answers
 * arrive in onPresentSuccess or onPresentError, which act according to the dialog's concrete type.
 * The presenter is attached in initView and detached in onDismiss.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.takeover.TakeOverClientImpl;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h2>账号表单</h2>
 * <p>The account forms of the "import", "show" and "register" commands: with a callback it
 * imports (takes over) an account by its name and password and reports the token to the
 * callback; with a name it is the account login, filled with that name; otherwise it registers a
 * new account. A login or registration ends in the login dialog's handleLogin, or in the takeover
 * dialog's callback.</p>
 */
public class ImportTask extends BaseLayout {

    /**
     * Internal mode codes that only the constructors choose. Every switch treats any value other
     * than LOGIN and IMPORT as register.
     */
    private static final int MODE_REGISTER = 0;
    private static final int MODE_LOGIN = 1;
    private static final int MODE_IMPORT = 2;

    private final ActivityBoundDialog dialog;
    private final int mode;
    private final String name;
    /**
     * Set only in import mode and null in the others, which is why each use is checked for null.
     */
    private final ISDK.Callback<String> callback;
    /**
     * One presenter per form. It is created in the constructor but attached to this view only in
     * initView.
     */
    private final LoginPresenter presenter;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private Button backButton;
    private Button feedbackButton;

    public ImportTask(ActivityBoundDialog dialog, Activity activity) {
        this(dialog, activity, MODE_REGISTER, null, null);
    }

    public ImportTask(ActivityBoundDialog dialog, Activity activity, String name) {
        this(dialog, activity, MODE_LOGIN, name, null);
    }

    public ImportTask(ActivityBoundDialog dialog, Activity activity, ISDK.Callback<String> callback) {
        this(dialog, activity, MODE_IMPORT, null, callback);
    }

    private ImportTask(ActivityBoundDialog dialog, Activity activity, int mode, String name, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.mode = mode;
        this.name = name;
        this.callback = callback;
        this.presenter = new LoginPresenter(activity);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_import);
        // The presenter is attached before any submit can run, so its answers reach
        // onPresentSuccess and onPresentError until onDismiss detaches it.
        presenter.attachView(this);

        TextView titleText = dialog.findViewById(R.id.layout_import_title_tv);
        accountInput = dialog.findViewById(R.id.layout_import_account_et);
        passwordInput = dialog.findViewById(R.id.layout_import_password_et);
        confirmInput = dialog.findViewById(R.id.layout_import_confirm_et);
        submitButton = (Button) findClickableView(dialog, R.id.layout_import_submit_btn);
        backButton = (Button) findClickableView(dialog, R.id.layout_import_back_btn);
        feedbackButton = (Button) findClickableView(dialog, R.id.layout_import_feedback_btn);

        switch (mode) {
            case MODE_LOGIN:
                titleText.setText(R.string.vsdk_import_title_login);
                submitButton.setText(R.string.vsdk_import_btn_login);
                // Login and import hide the confirmation field, which only registration reads.
                confirmInput.setVisibility(View.GONE);
                accountInput.setText(name);
                // A password kept from an earlier login of this account is filled in.
                if (AccountInfoControl.hasStoredLogin(activity, name)) {
                    passwordInput.setText(AccountInfoControl.getLoginPassword(activity, name));
                }
                // onClick casts the dialog to AccountDialog for the feedback button, so that
                // button must stay hidden for any other dialog.
                if (dialog instanceof AccountDialog) {
                    feedbackButton.setVisibility(View.VISIBLE);
                }
                break;
            case MODE_IMPORT:
                titleText.setText(R.string.vsdk_import_title_import);
                submitButton.setText(R.string.vsdk_import_btn_import);
                backButton.setText(R.string.vsdk_btn_cancel);
                confirmInput.setVisibility(View.GONE);
                break;
            default:
                titleText.setText(R.string.vsdk_register_title);
                submitButton.setText(R.string.vsdk_register_btn_submit);
                // The registration form asks for a mail address as the account.
                accountInput.setHint(R.string.vsdk_form_mail_hint);
                break;
        }
    }

    private void submit() {
        // The account is trimmed but the password is not, so spaces inside a password count.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Both fields must be non-empty in every mode before any request is made. For example, an
        // account of "  " trims to "" and is refused with a toast.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CustomLog.Toast(context, R.string.vsdk_form_account_empty);
            return;
        }
        switch (mode) {
            case MODE_LOGIN:
                // The same split as the auto login: a user id, or a mail address as user name.
                if (EmailValidator.isUid(account)) {
                    presenter.loginWithUid(account, password);
                } else {
                    presenter.loginWithSdk(account, password);
                }
                break;
            case MODE_IMPORT:
                // An import does not go through the presenter, so its result comes to this
                // anonymous callback and not to onPresentSuccess.
                TakeOverClientImpl.getInstance(activity).useAccountImport(account, password, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // On success the dialog closes before the token reaches the caller's
                        // callback.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // The form stays, so the player can correct it.
                        CustomLog.Toast(context, null == error ? "Error" : error.getMsg());
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                break;
            default:
                // checkNewAccount receives the untrimmed confirmation text, and a false result
                // stops the registration before any request is made.
                if (!checkNewAccount(account, password, confirmInput.getText().toString())) {
                    return;
                }
                presenter.registerWithSdk(account, password);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (submitButton == v) {
            submit();
        } else if (backButton == v) {
            // In import mode, back counts as a cancel: the dialog closes and the callback is told
            // onCancel. The other modes step back through goBack.
            if (MODE_IMPORT == mode) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                dialog.goBack();
            }
        } else if (feedbackButton == v) {
            ((AccountDialog) dialog).loadFeedbackLayout();
        }
    }

    @Override
    protected void onDismiss() {
        // Detaching on dismiss means a late presenter answer no longer reaches a form that has
        // closed.
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        // flag is not consulted; every successful answer is read as a UserInfoResponse.
        UserRequests.UserInfoResponse userInfo = (UserRequests.UserInfoResponse) response;
        if (dialog instanceof AccountDialog) {
            ((AccountDialog) dialog).handleLogin(userInfo);
        } else if (dialog instanceof TakeOverDialog) {
            // Reports the token and closes the takeover dialog.
            ((TakeOverDialog) dialog).createCallback().onSuccess(userInfo.getToken());
        }
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        // 102 is a wrong name or password.
        if (102 == error.getState()) {
            // This state code gets its own ActionDialog prompt instead of the toast that other
            // errors receive.
            ActionDialog.create(activity).showInvalidCredentials().show();
        } else {
            toastPresentError(error);
        }
        // In both cases the error is then passed to the owning dialog, so the caller learns of it
        // even after a prompt has been shown.
        if (dialog instanceof AccountDialog) {
            ((AccountDialog) dialog).notifyError(error);
        } else if (dialog instanceof TakeOverDialog) {
            ((TakeOverDialog) dialog).createCallback().onError(error);
        }
    }
}
