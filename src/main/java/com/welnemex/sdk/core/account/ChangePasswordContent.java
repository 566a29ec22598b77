/*
 * Lets the user set a new password inside a TakeOverDialog, showing the uid passed in and the
 * stored bound mail. Confirm checks that both entries match and pass the format check before
 * sending a change request through RequestManager. The reply type decides whether the dialog
 * restarts the change screen with the returned uid or finishes and clears the change token. Back
 * returns either to a hidden account dialog or to the take-over flow, depending on a flag on the
 * dialog.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.request.BindRequests.ChangePasswordRequest;
import com.welnemex.sdk.core.request.BindRequests.PasswordChangeResponse;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Screen for setting a new password for the given uid. The mail line shows the same UserInfo
 * bindMail value that the bind screen uses as the bound email.
 */
public class ChangePasswordContent extends BaseLayout {

    /**
     * Shown on screen and set once by the constructor; the reply handler uses the uid from the
     * response instead.
     */
    private final String uid;
    private final TakeOverDialog dialog;

    // Views
    private TextView titleView;
    private ImageView backView;
    private ImageView closeView;
    private TextView uidView;
    private TextView mailView;
    private EditInputView passwordInput;
    private EditInputView confirmPasswordInput;
    private Button confirmButton;

    public ChangePasswordContent(TakeOverDialog dialog, Activity activity, String uid) {
        super(activity);
        this.dialog = dialog;
        this.uid = uid;
    }

    @Override
    protected void initView() {
        // Loads the layout first so the lookups below find its views.
        dialog.setContentView(R.layout.vsdk_layout_user_changepwd);

        // Find views
        backView = dialog.findViewById(R.id.layout_user_changepwd_back_iv);
        closeView = dialog.findViewById(R.id.layout_user_changepwd_close_iv);
        titleView = dialog.findViewById(R.id.layout_user_changepwd_title_tv);
        uidView = dialog.findViewById(R.id.layout_user_changepwd_binding_uid_tv);
        mailView = dialog.findViewById(R.id.layout_user_changepwd_binding_mail_tv);
        passwordInput = dialog.findViewById(R.id.layout_user_changepwd_inputpwd_eiv);
        confirmPasswordInput = dialog.findViewById(R.id.layout_user_changepwd_confirmpwd_eiv);
        confirmButton = dialog.findViewById(R.id.layout_user_changepwd_confirm_btn);

        // Set listeners
        backView.setOnClickListener(this);
        backView.setOnTouchListener(this);
        closeView.setOnClickListener(this);
        closeView.setOnTouchListener(this);
        titleView.setOnClickListener(this);
        titleView.setOnTouchListener(this);
        confirmButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);

        // Set initial text
        dialog.setViewText(R.id.layout_user_changepwd_title_tv, R.string.vsdk_modifypwd_tv_title);
        // Cleared here and filled by restoreState at the end of initView.
        uidView.setText("");
        mailView.setText("");
        passwordInput.setInputHint(context.getString(R.string.vsdk_password_et_hint));
        confirmPasswordInput.setInputHint(context.getString(R.string.vsdk_password_et_hint));
        confirmButton.setText(R.string.vsdk_modifypwd_btn_confirm);

        restoreState();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void restoreState() {
        uidView.setText(uid);
        mailView.setText(UserInfo.getInstance().getBindMail());
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        // Title clicks also reach this listener but match no branch, so they do nothing.
        if (closeView == v) {
            dismissDialog();
        } else if (backView == v) {
            goBack();
        } else if (confirmButton == v) {
            submitNewPassword();
        }
    }

    /**
     * A touch on the close icon is also passed to the base handling as if it were on the title,
     * before the close icon's own handling, whose result is the one returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (closeView == v) {
            super.onTouch(titleView, event);
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onPresentError(int id, ErrorInfo error) {
        // Same mapping as the bind screen: -1001 gives a network toast, -1002 only logs, and any
        // other state shows its message.
        if (-1001 == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, error.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int id, BaseEntity.Response response) {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    /**
     * If the dialog was opened with the account dialog hidden, back clears that flag, shows the
     * account dialog again if the activity has one, and closes this dialog; otherwise it returns
     * to the take-over flow.
     */
    private void goBack() {
        if (dialog.accountDialogHidden) {
            dialog.accountDialogHidden = false;
            AccountDialog accountDialog = ActivityDialogManager.findActivityDialog(activity);
            if (accountDialog != null) {
                accountDialog.show();
            }
            dialog.dismiss();
        } else {
            dialog.startTakeOver();
        }
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * A mismatch stops with its toast before the format check, so only matching entries are
     * format-checked. The format check looks at the trimmed text, while the request carries the
     * password as typed.
     */
    private void submitNewPassword() {
        String newPassword = passwordInput.getInputText();
        String confirmPassword = confirmPasswordInput.getInputText();

        if (!newPassword.equals(confirmPassword)) {
            CustomLog.Toast(context, R.string.vsdk_password_notmatch_content);
            return;
        }

        if (!isPasswordValid(newPassword)) {
            return;
        }

        BaseEntity.Request request = new ChangePasswordRequest(context, newPassword);
        RequestManager.getInstance().sendRequest(activity, request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
                if (error != null) {
                    CustomLog.Toast(activity, error.toString());
                }
            }

            @Override
            public void onSuccess(String result) {
                PasswordChangeResponse response = new PasswordChangeResponse(result);
                String uid = response.getUID();
                int type = response.getType();

                // Reply type 2002 reopens the change screen through the dialog with the uid from
                // the reply, since this local uid hides the field. Type 2003 finishes, and any
                // other type changes nothing and shows no message.
                if (type == 2002) {
                    dialog.startChangePassword(uid);
                } else if (type == 2003) {
                    // Password changed successfully
                    UserInfo.getInstance().setChangePasswordToken(null);
                    CustomLog.Toast(activity, R.string.vsdk_account_change_pwd_success);
                    dialog.dismiss();

                    String userId = UserInfo.getInstance().getUserId();
                    // With no signed-in user the account dialog is shown again. If the returned
                    // uid matches the signed-in user, setBindUid receives it.
                    if (TextUtils.isEmpty(userId)) {
                        AccountDialog accountDialog = ActivityDialogManager.findActivityDialog(activity);
                        if (accountDialog != null) {
                            accountDialog.show();
                        }
                    } else if (userId.equals(uid)) {
                        UserInfo.getInstance().setBindUid(uid);
                    }
                }
            }
        });
    }

    /**
     * Shows the format-error toast itself, so callers only need to stop on false.
     */
    private boolean isPasswordValid(String password) {
        if (!EmailValidator.checkPassword(password.trim())) {
            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
            return false;
        }
        return true;
    }
}
