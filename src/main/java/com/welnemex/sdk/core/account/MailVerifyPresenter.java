/*
 * Runs an email verification screen inside a TakeOverDialog. The user types an address, asks for a
 * code and then submits it, and the type code in the server reply picks the next step. The
 * VerifyType given at construction chooses which pair of requests is sent, either the bind-mail
 * requests answered by bindMailCallback or the token and password-code requests answered by
 * changePwdCallback. It also decides what back and close do. The typed address, the send-code
 * button and the resend countdown are static fields, so they carry over from one instance to the
 * next, and countdownHandler counts the resend delay down once per second.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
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
import com.welnemex.sdk.core.adapter.list.ItemSelectAdapter;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.request.BindRequests.AuthAccountResponse;
import com.welnemex.sdk.core.request.BindRequests.BindMailCodeRequest;
import com.welnemex.sdk.core.request.BindRequests.BindMailRequest;
import com.welnemex.sdk.core.request.BindRequests.BindMailTokenRequest;
import com.welnemex.sdk.core.request.BindRequests.CheckPasswordCodeRequest;
import com.welnemex.sdk.core.request.BindRequests.PasswordChangeResponse;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.core.view.popup.EmailSuggestionPopup;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Clicks on the close, back, send-code and confirm views reach their handlers through onClick. The
 * title view is also registered as a click listener, but onClick has no branch for it, so clicking
 * it does nothing.
 */
public class MailVerifyPresenter extends BaseLayout implements EditInputView.OnEtDropListener {

    /**
     * ACTIVATE_UID_BIND_MAIL is the only type that uses the bind-mail requests, and the other two
     * share the password-code path. RETRIEVE_PWD is the only type that hides the account dialog
     * and later shows it again.
     */
    public enum VerifyType {
        RETRIEVE_PWD, ACTIVATE_UID_BIND_MAIL, ACTIVATE_UID_RESET_PWD
    }


    private TextView titleText;//标题
    private ImageView closeButton, backButton;//关闭

    private EditInputView emailInput;//请输入绑定邮箱
    private EditInputView codeInput;//验证码

    /**
     * Because this field is static, each initViews call replaces it. A countdown chain started by
     * an earlier instance then writes its text and enabled state to the newest button.
     */
    private static Button sendCodeButton;//发送验证码
    private Button confirmButton;//确定

    // 当前邮箱地址
    private static String currentEmail = "";

    // Seconds left before the send-code button is enabled again
    private static int countdownSeconds = 120;

    /**
     * Created lazily inside the runnable posted by showEmailSuggestions. onEtDrop uses it without
     * a null check, so it expects that runnable to have run already.
     */
    private EmailSuggestionPopup emailPopup;

    /**
     * The host dialog that this screen fills through setContentView. Its accountDialogHidden flag
     * carries the constructor's hide decision over to onBackClicked.
     */
    private final TakeOverDialog dialog;

    private final VerifyType verifyType;

    /**
     * For RETRIEVE_PWD, the account dialog is hidden while this screen is up, and whether it was
     * showing is stored in dialog.accountDialogHidden so that back can restore it. If no account dialog
     * exists, accountDialogHidden is left as it was.
     */
    public MailVerifyPresenter(TakeOverDialog dialog, Activity activity, VerifyType type) {
        super(activity);
        this.dialog = dialog;
        this.verifyType = type;

        if (type == VerifyType.RETRIEVE_PWD) {
            Dialog d = ActivityDialogManager.findActivityDialog(this.activity);
            if (d == null) {
                return;
            }
            // The chained assignment stores the visibility in both the local and the dialog flag.
            // An account dialog that exists but is not showing sets the flag to false, so back
            // later calls startTakeOver instead of restoring it.
            boolean isVisible = dialog.accountDialogHidden = d.isShowing();
            if (isVisible) {
                d.hide();
            }
        }
    }

    /**
     * Saves the typed email before dismissing. For RETRIEVE_PWD it re-shows the account dialog
     * whatever accountDialogHidden says.
     */
    private void onCloseClicked() {
        // Saving first lets restoreViewState put the address back the next time this screen is
        // built.
        saveInputState();
        dialog.dismiss();
        if (VerifyType.RETRIEVE_PWD.equals(verifyType)) {
            AccountDialog accountDialog = ActivityDialogManager.findActivityDialog(activity);
            if (accountDialog != null) {
                accountDialog.show();
            }
        }
    }

    /**
     * The code must belong to the address the last code was sent to. currentEmail holds the
     * trimmed address from validateEmail, compared here with the input text, trimmed the same way.
     */
    private void onSubmitClicked() {
        final String vercode = codeInput.getInputText();
        // The empty-code check runs before the address check, so a missing code is reported even
        // when the address has also changed.
        if (TextUtils.isEmpty(vercode)) {
            CustomLog.Toast(context, R.string.vsdk_first_get_vercode);
            return;
        }
        if (!currentEmail.equals(emailInput.getInputText().trim())) {
            CustomLog.Toast(context, R.string.vsdk_vercode_email_inconsistent);
            return;
        }
        // Only the bind-mail type sends the address along with the code. The other types send just
        // the code.
        if (VerifyType.ACTIVATE_UID_BIND_MAIL.equals(verifyType)) {
            BindMailCodeRequest request = new BindMailCodeRequest(context, currentEmail, vercode);
            RequestManager.getInstance().execute(activity, request, bindMailCallback);
        } else {
            CheckPasswordCodeRequest request = new CheckPasswordCodeRequest(context, vercode);
            RequestManager.getInstance().execute(activity, request, changePwdCallback);
        }
    }

    private void onSendCode() {
        // Besides checking the format, validateEmail sets currentEmail, so both requests below use
        // the trimmed address.
        if (!validateEmail()) {
            return;
        }

        if (VerifyType.ACTIVATE_UID_BIND_MAIL.equals(verifyType)) {
            BindMailRequest request = new BindMailRequest(context, currentEmail);
            RequestManager.getInstance().execute(activity, request, bindMailCallback);
        } else {
            BindMailTokenRequest request = new BindMailTokenRequest(context, currentEmail);
            RequestManager.getInstance().execute(activity, request, changePwdCallback);
        }

        // These UI changes happen right after the request is queued, without waiting for its
        // reply. The code field opens, and the button stays disabled until the countdown ends.
        codeInput.setEnabled(true);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);
        // A value of 120 means no countdown is running. Starting a chain only in that case keeps
        // two message chains from each decrementing the shared counter.
        if (countdownSeconds == 120) {
            countdownHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Response types 2001, 2002 and 2003 each lead to one action. 2001 shows the code-sent toast.
     * 2002 clears the password-code token and opens the change-password step for the returned UID.
     * 2003 clears the change-password token, dismisses the dialog and toasts success. Any other
     * type shows the response's error message.
     */
    private final ISDK.Callback<String> changePwdCallback = new ISDK.Callback<String>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(ErrorInfo info) {
            // A null ErrorInfo produces no toast at all.
            if (info != null) {
                CustomLog.Toast(activity, info.toString());
            }
        }

        @Override
        public void onSuccess(final String data) {
            BlackLog.showLogD("changePwdCallback -> data:" + data);
            final PasswordChangeResponse response = new PasswordChangeResponse(data);
            switch (response.getType()) {
                case 2001:
                    CustomLog.Toast(activity, R.string.vsdk_vercode_send_success, true);
                    break;
                case 2002:
                    UserInfo.getInstance().setPasswordCodeToken(null);
                    // startChangePassword touches dialog views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.startChangePassword(response.getUID());
                        }
                    });
                    break;
                case 2003:
                    UserInfo.getInstance().setChangePasswordToken(null);
                    dialog.dismiss();
                    CustomLog.Toast(activity, R.string.vsdk_account_change_pwd_success);
                    break;

                default:
                    CustomLog.Toast(activity, response.getErrorMsg());
                    break;
            }
        }
    };


    /**
     * A send-code reply only shows a toast. A bind reply records the address as the user's bound
     * mail and then moves on through checkUidPassword. Any other type shows the response's error
     * message.
     */
    private final ISDK.Callback<String> bindMailCallback = new ISDK.Callback<String>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(ErrorInfo info) {
            if (info != null) {
                CustomLog.Toast(activity, info.toString());
            }
        }

        @Override
        public void onSuccess(String data) {
            AuthAccountResponse response = new AuthAccountResponse(data);
            switch (response.getType()) {
                case AuthAccountResponse.AUTHACCOUNT_TYPE_SENDCODE_FLAG:
                    CustomLog.Toast(activity, R.string.vsdk_vercode_send_success);
                    break;

                case AuthAccountResponse.AUTHACCOUNT_TYPE_BIND_FLAG:
                    CustomLog.Toast(activity, R.string.vsdk_security_bind_success);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // currentEmail is read when this runnable runs, not when the reply
                            // arrived, so it holds whatever the static field contains at that
                            // moment.
                            UserInfo.getInstance().setBindMail(currentEmail);
                            dialog.checkUidPassword();
                        }
                    });

                    break;
                default:
                    CustomLog.Toast(activity, response.getErrorMsg());
                    break;
            }
        }
    };

    /**
     * Each "1" message shows the remaining seconds, decrements the counter and queues itself again
     * one second later. Starting from 120, the first tick shows "120S" and leaves 119, and the
     * tick that shows "1S" leaves 0. The next tick, about 120 seconds after the first, restores
     * the button and resets the counter to 120. The no-argument Handler binds to the Looper of the
     * thread that constructs this instance.
     */
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (countdownSeconds > 0) {
                    sendCodeButton.setText(countdownSeconds + "S");
                    countdownSeconds--;
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    try {
                        sendCodeButton.setText(R.string.vsdk_btn_sendcode);
                        sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
                        sendCodeButton.setEnabled(true);
                        countdownSeconds = 120;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * The popup work is posted to emailInput's message queue, so it runs on the UI thread after
     * the current pass rather than inside restoreViewState.
     */
    private void showEmailSuggestions() {
        emailInput.refreshOperation("none");
        emailInput.post(new Runnable() {
            @Override
            public void run() {
                if (emailPopup == null) {
                    emailPopup = new EmailSuggestionPopup(activity);
                    // Picking a suggestion only replaces the field text. It does not validate the
                    // address or send a request.
                    emailPopup.setOnItemClickListener(new ItemSelectAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String data) {
                            emailInput.setInputText(data);
                        }
                    });
                }
                emailPopup.updateItems(emailInput);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            onCloseClicked();
        } else if (sendCodeButton == v) {
            onSendCode();
        } else if (confirmButton == v) {
            onSubmitClicked();
        } else if (backButton == v) {
            onBackClicked();
        }

    }

    @Override
    public void onEtDrop(View v, boolean isDrop) {
        if (!emailPopup.hasItems()) {
            emailPopup.updateItems(emailInput);
        }
        emailPopup.showAsDropDown(emailInput);
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo error) {
        if (-1001 == error.getState()) {//接口请求出错，提示网络错误
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {//取消了接口请求
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, error.getMsg());
        }
        // A failure keeps the resend button locked for at least ten more seconds. For example, 3
        // seconds left becomes 10. A counter at 120, meaning idle, is left unchanged.
        if (countdownSeconds < 10) {
            countdownSeconds = 10;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touching close also passes the same event to the base handler for the title view, before
        // the base handler runs for close itself.
        if (closeButton == view) {
            super.onTouch(titleText, event);
        }
        return super.onTouch(view, event);
    }

    private boolean validateEmail() {
        if (emailInput == null) {
            return false;
        }
        String orig = emailInput.getInputText();
        if (TextUtils.isEmpty(orig)) {
            return false;
        }
        currentEmail = orig.trim();
        if (EmailValidator.isValidEmail(currentEmail)) {
            return true;
        } else {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            return false;
        }
    }

    private void onBackClicked() {
        saveInputState();

        // The flag is true only when the constructor hid a visible account dialog. Clearing it
        // makes sure that dialog is restored a single time.
        if (VerifyType.RETRIEVE_PWD.equals(verifyType)) {
            // accountDialogHidden is true only when the constructor hid a visible account dialog. It is
            // cleared so that dialog is restored once.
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

        } else if (VerifyType.ACTIVATE_UID_BIND_MAIL.equals(verifyType)) {
            dialog.startTakeOver();
        } else if (VerifyType.ACTIVATE_UID_RESET_PWD.equals(verifyType)) {
            dialog.startTakeOver();
        } else {
            // Every VerifyType value is handled above, so this branch runs only when verifyType is
            // null.
            dialog.dismiss();
        }
    }

    @Override
    protected void initViews() {
        // The content view must be set before the lookups below, because each findViewById
        // searches that layout.
        dialog.setContentView(R.layout.vsdk_layout_user_mailverify);
        closeButton = dialog.findViewById(R.id.layout_user_mailverify_close_iv);
        backButton = dialog.findViewById(R.id.layout_user_mailverify_back_iv);
        titleText = dialog.findViewById(R.id.layout_user_mailverify_title_tv);
        emailInput = dialog.findViewById(R.id.layout_user_mailverify_bindingemail_eiv);
        codeInput = dialog.findViewById(R.id.layout_user_mailverify_vercode_eiv);
        sendCodeButton = dialog.findViewById(R.id.layout_user_mailverify_sendcode_btn);
        confirmButton = dialog.findViewById(R.id.layout_user_mailverify_confirm_btn);

        closeButton.setOnClickListener(this);
        closeButton.setOnTouchListener(this);

        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        titleText.setOnClickListener(this);
        titleText.setOnTouchListener(this);

        emailInput.setOnEtDropListener(this);

        sendCodeButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setOnTouchListener(this);

        confirmButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);

        emailInput.setBaseDialog(dialog);
        // RETRIEVE_PWD falls to the default branch. It has its own title but shares the contact
        // text with ACTIVATE_UID_RESET_PWD.
        switch (verifyType) {
            case ACTIVATE_UID_BIND_MAIL:
                dialog.setViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_bindmail_tv_title);
                dialog.setViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_bindmail_contact_customer);
                break;
            case ACTIVATE_UID_RESET_PWD:
                dialog.setViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_reset_pwd_tv_title);
                dialog.setViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_retrievepwd_contact_customer);
                break;
            default:
                dialog.setViewText(R.id.layout_user_mailverify_title_tv, R.string.vsdk_retrievepwd_tv_title);
                dialog.setViewText(R.id.layout_user_mailverify_contact_customer_tv, R.string.vsdk_retrievepwd_contact_customer);
                break;
        }

        emailInput.setInputHint(activity.getString(R.string.vsdk_security_email_et_hint));
        codeInput.setInputHint(activity.getString(R.string.vsdk_vercode_et_hint));
        sendCodeButton.setText(R.string.vsdk_btn_sendcode);
        confirmButton.setText(R.string.vsdk_btn_confirm);

        // This call comes last because restoreViewState writes to the views found above.
        restoreViewState();
    }

    @Override
    protected void restoreViewState() {

        if (!TextUtils.isEmpty(currentEmail)) {
            emailInput.setInputText(currentEmail);
        }

        emailInput.requestEtFocus();

        // The code field always starts disabled, and only onSendCode enables it. Reopening the
        // screen mid-countdown therefore leaves it closed until another code is requested.
        codeInput.setEnabled(false);

        BlackLog.showLogI("mInputTextOfBindEmailEt = " + currentEmail + " mTime = " + countdownSeconds);
        // A counter below 120 means a countdown is running, so the button shows the seconds left
        // and stays disabled. The counter is only ever set to 120, decremented down to 0 or raised
        // to 10, so these two branches cover every value it can hold.
        if (countdownSeconds < 120) {
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);
            sendCodeButton.setText(countdownSeconds + "S");
            sendCodeButton.setEnabled(false);
        } else if (countdownSeconds == 120) {
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
            sendCodeButton.setText(activity.getString(R.string.vsdk_btn_sendcode));
            sendCodeButton.setEnabled(true);
        }

        showEmailSuggestions();
    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onHide() {

    }

    @Override
    protected void saveInputState() {
        currentEmail = emailInput.getInputText();
    }


}
