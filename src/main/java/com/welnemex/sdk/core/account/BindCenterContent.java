/*
 * Lets the signed-in user bind a phone number or an email address inside a TakeOverDialog, with
 * two tabs that share the code row, the send button and a confirm button whose role changes with
 * what is already bound. Sending a code checks the visible input and posts a request through
 * RequestManager. A reply of the send-code type starts a per-tab countdown, driven by a Handler
 * that re-posts itself each second. Confirm moves to the other tab, hands over to
 * dialog.startTakeOver when both are bound, or submits the code and stores the result in UserInfo.
 * The countdowns are static, so every instance shares them and they outlive the screen; initView
 * must run before any click because it finds the views and sets the static shown reference the
 * handler draws into.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.CountryCodes;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.request.BindRequests.AuthAccountResponse;
import com.welnemex.sdk.core.request.BindRequests.BindGiftStateResponse;
import com.welnemex.sdk.core.request.BindRequests.BindMailCodeRequest;
import com.welnemex.sdk.core.request.BindRequests.BindMailRequest;
import com.welnemex.sdk.core.request.BindRequests.BindPhoneCodeRequest;
import com.welnemex.sdk.core.request.BindRequests.BindPhoneRequest;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Bind screen with phone and email tabs that share one code input and one send button. The bound
 * email is read from and written to UserInfo's bindMail field, and the bound phone to its bindPhone
 * field. Keep each read paired with its write when changing either tab.
 */
public class BindCenterContent extends BaseLayout implements EditInputView.OnEtDropListener {

    /**
     * Message codes that tell the handler which countdown a message ticks; the two values only
     * need to differ.
     */
    private static final int WHAT_PHONE_TIMER = 111;
    private static final int WHAT_EMAIL_TIMER = 222;

    /**
     * Confirm button text sizes; TextView.setTextSize with a bare number takes scaled pixels. The
     * larger size is for plain actions, the smaller for the longer prompt and gift-received texts.
     */
    private static final int TEXT_SIZE_LARGE = 16;
    private static final int TEXT_SIZE_SMALL = 14;

    /**
     * Seconds left before another code can be requested on each tab. The value 120 also means
     * idle: refreshSendCodeButton and sendVerifyCode treat any lower value as a running timer.
     * Being static, a timer started in one instance still blocks sending after the screen is
     * rebuilt.
     */
    private static int phoneCountdown = 120;
    private static int emailCountdown = 120;

    /** The instance built last, whose views a running countdown redraws whichever instance started it. */
    private static BindCenterContent shown;

    /**
     * Dialog hosting this screen; initView loads the layout into it and every view is looked up
     * through it.
     */
    private final TakeOverDialog dialog;
    /**
     * Fixed at construction and only used to pick the tab restoreState opens on.
     */
    private final boolean isBindMail;
    /**
     * True while the email tab is shown. It chooses which countdown refreshSendCodeButton reads,
     * which request sendVerifyCode and submitBindCode build, and which branch onConfirm takes.
     */
    private boolean emailMode;

    // Views
    private TextView bindPhoneLabel;
    private TextView bindEmailLabel;
    private EditInputView emailInput;
    private EditInputView phoneInput;
    private LinearLayout vercodeLayout;
    private EditInputView vercodeInput;
    private Button sendCodeButton;
    private Button confirmButton;
    private ImageView closeView;
    private ImageView backView;

    /**
     * Each message takes one second off and schedules the next. At zero the value goes back to 120
     * without rescheduling, which ends the chain and re-enables the button. Only the tab on screen
     * of the instance shown is redrawn, so a timer keeps counting while its tab is hidden.
     */
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PHONE_TIMER:
                    // Trace after a failed send that set the count to 10: the first message makes
                    // it 9 and shows "9S", and later ones step down to "0S". The message after
                    // that finds 0, restores 120 and stops, so the button is enabled again about
                    // ten seconds after the failure.
                    if (phoneCountdown > 0) {
                        phoneCountdown--;
                        countdownHandler.sendEmptyMessageDelayed(WHAT_PHONE_TIMER, 1000);
                    } else {
                        phoneCountdown = 120; // reset
                    }
                    // Reads the static shown, so a countdown started by an earlier instance
                    // redraws the newest one; only the matching tab is redrawn because both tabs
                    // share one send button.
                    if (!shown.emailMode) {
                        shown.refreshSendCodeButton();
                    }
                    break;
                case WHAT_EMAIL_TIMER:
                    if (emailCountdown > 0) {
                        emailCountdown--;
                        countdownHandler.sendEmptyMessageDelayed(WHAT_EMAIL_TIMER, 1000);
                    } else {
                        emailCountdown = 120; // reset
                    }
                    if (shown.emailMode) {
                        shown.refreshSendCodeButton();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any bindMode other than the exact string "bind_mail", including null, opens on the phone
     * tab; equals is called on the literal, so null does not throw.
     */
    public BindCenterContent(TakeOverDialog dialog, Activity activity, String bindMode) {
        super(activity);
        this.dialog = dialog;
        this.isBindMail = "bind_mail".equals(bindMode);
    }

    @Override
    protected void initView() {
        // Must come first so the lookups below find this layout's views.
        dialog.setContentView(R.layout.vsdk_layout_user_bindcenter);

        // Back button
        backView = dialog.findViewById(R.id.layout_user_bindcenter_back_iv);
        backView.setOnClickListener(this);

        // Close button
        closeView = dialog.findViewById(R.id.layout_user_bindcenter_close_iv);
        closeView.setOnClickListener(this);

        // User info
        TextView uidTv = dialog.findViewById(R.id.layout_user_bindcenter_uid_tv);
        uidTv.setText(UserInfo.getInstance().getUserId());
        TextView loginTypeTv = dialog.findViewById(R.id.layout_user_bindcenter_usertype_tv);
        loginTypeTv.setText(UserInfo.getInstance().getLoginTypeName());

        // Label tabs
        bindPhoneLabel = dialog.findViewById(R.id.layout_user_bindcenter_label_bindphone_tv);
        bindPhoneLabel.setOnClickListener(this);
        bindEmailLabel = dialog.findViewById(R.id.layout_user_bindcenter_label_bindemail_tv);
        bindEmailLabel.setOnClickListener(this);

        // Email input
        emailInput = dialog.findViewById(R.id.layout_user_bindcenter_bindemail_eiv);
        emailInput.setOnEtDropListener(this);
        emailInput.setBaseDialog(dialog);
        emailInput.setInputHint(activity.getString(R.string.vsdk_security_email_et_hint));

        // Phone input
        phoneInput = dialog.findViewById(R.id.layout_user_bindcenter_bindphone_eiv);
        phoneInput.setOnEtDropListener(this);
        phoneInput.setBaseDialog(dialog);
        phoneInput.setInputHint(activity.getString(R.string.vsdk_phone_et_hint));
        phoneInput.setEtAreaCodeVisibility(View.VISIBLE);
        phoneInput.setEtAreaCodeDropIvVisibility(View.VISIBLE);
        phoneInput.setEtAreaCodeOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.create(activity)
                        .showCountryCodePicker(phoneInput)
                        .show();
            }
        });

        // Defaults the area code to the first supported country, showing its dial code after a
        // plus sign and keeping the country entry as the view's tag; with no configured list the
        // field is left as the layout sets it.
        if (SdkConfig.supportedCountries != null) {
            TextView tv = phoneInput.getEtAreaCodeTv();
            tv.setText("+" + CountryCodes.getDialCode(SdkConfig.supportedCountries[0]));
            tv.setTag(SdkConfig.supportedCountries[0]);
        }

        // Verification code
        vercodeLayout = dialog.findViewById(R.id.layout_user_bindcenter_vercode_ll);
        vercodeInput = dialog.findViewById(R.id.layout_user_bindcenter_vercode_eiv);
        vercodeInput.setInputHint(activity.getString(R.string.vsdk_vercode_et_hint));

        // Action buttons
        sendCodeButton = dialog.findViewById(R.id.layout_user_bindcenter_sendcode_btn);
        sendCodeButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setOnTouchListener(this);
        sendCodeButton.setText(R.string.vsdk_btn_sendcode);

        confirmButton = dialog.findViewById(R.id.layout_user_bindcenter_confirm_btn);
        confirmButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);
        confirmButton.setText(R.string.vsdk_btn_confirm);
        confirmButton.setTextSize(TEXT_SIZE_LARGE);

        // Set before restoreState so countdown messages, including ones still running from an
        // earlier instance, redraw this instance from now on.
        shown = this;
        restoreState();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void restoreState() {
        BlackLog.showLogD("restoreState -> bindPhoneGiftState:" + SdkConfig.bindPhoneGiftState + " bindEmailGiftState:" + SdkConfig.bindMailGiftState);
        // The code field stays disabled until a send-code request succeeds; the success branch of
        // sendVerifyCode is the only place that enables it.
        vercodeInput.setEnabled(false);
        if (isBindMail) {
            showEmailBinding();
        } else {
            showPhoneBinding();
        }
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so a click on any other view using this listener does
        // nothing.
        if (closeView == v) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (backView == v) {
            dialog.startTakeOver();
        } else if (bindPhoneLabel == v) {
            showPhoneBinding();
        } else if (bindEmailLabel == v) {
            showEmailBinding();
        } else if (sendCodeButton == v) {
            sendVerifyCode();
        } else if (confirmButton == v) {
            onConfirm();
        }
    }

    @Override
    public void onPresentError(int id, ErrorInfo error) {
        // State -1001 becomes a network error toast, -1002 is a user cancel that only logs, and
        // any other state shows the server message.
        if (-1001 == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, error.getMsg());
        }
        // A failure during a running countdown leaves at least ten seconds: a count of 3 becomes
        // 10. An idle count of 120 is unchanged and no timer starts.
        if (phoneCountdown < 10) {
            phoneCountdown = 10;
        }
        if (emailCountdown < 10) {
            emailCountdown = 10;
        }
    }

    @Override
    public void onPresentSuccess(int id, BaseEntity.Response response) {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    @Override
    public void onEtDrop(View tv, boolean isDrop) {
    }

    /**
     * Turns the area code into a number for the "code#number" request strings. Integer.parseInt
     * accepts a leading plus, so "+86" gives 86. Unparsable text or any exception while reading it
     * gives 0, and the request then carries "0#" before the number.
     */
    private int parseAreaCode() {
        try {
            String value = phoneInput.getEtAreaCodeValue().trim().replaceAll("/+", "");
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * With no stored email the code row is shown and the send button follows the email countdown.
     * With one, the address is shown read-only and confirm either points to the phone tab or, when
     * both are bound, shows the gift state.
     */
    private void showEmailBinding() {
        emailMode = true;
        bindPhoneLabel.setBackgroundResource(R.color.vsdk_transparent);
        bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        bindEmailLabel.setBackgroundResource(R.drawable.vsdk_label_right_selected_bg);
        bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        phoneInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.VISIBLE);

        String email = UserInfo.getInstance().getBindMail();
        if (TextUtils.isEmpty(email)) {
            // Not bound yet - show verification code input
            confirmButton.setTextSize(TEXT_SIZE_LARGE);
            confirmButton.setText(R.string.vsdk_btn_confirm);
            vercodeLayout.setVisibility(View.VISIBLE);
            // Clears a code typed on the other tab, since both tabs share this one input.
            vercodeInput.setInputText("");
            refreshSendCodeButton();
        } else {
            // Already bound - disable email input
            emailInput.setInputText(email);
            emailInput.setEnabled(false);
            vercodeLayout.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(UserInfo.getInstance().getBindPhone())) {
                // Prompt to bind phone
                confirmButton.setTextSize(TEXT_SIZE_SMALL);
                String str = context.getResources().getString(R.string.vsdk_bind_click_to_go,
                        context.getResources().getString(R.string.vsdk_bind_phone));
                confirmButton.setText(str);
            } else {
                // Show gift status
                updateConfirmButtonForGift();
            }
        }
    }

    /**
     * Mirrors showEmailBinding for the phone tab, and also shows a stored number read-only with
     * the area code controls hidden.
     */
    private void showPhoneBinding() {
        emailMode = false;
        bindPhoneLabel.setBackgroundResource(R.drawable.vsdk_label_left_selected_bg);
        bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        bindEmailLabel.setBackgroundResource(R.color.vsdk_transparent);
        bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        phoneInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);

        String phone = UserInfo.getInstance().getBindPhone();
        if (TextUtils.isEmpty(phone)) {
            // Not bound yet - show verification code input
            confirmButton.setTextSize(TEXT_SIZE_LARGE);
            confirmButton.setText(R.string.vsdk_btn_confirm);
            vercodeLayout.setVisibility(View.VISIBLE);
            vercodeInput.setInputText("");
            refreshSendCodeButton();
        } else {
            // Already bound - disable phone input and hide area code buttons
            try {
                // A stored value "86#5551234" is shown as "(+86) 5551234". A value with no '#' has
                // no parts[1], so the exception lands in the catch and the raw value is shown; the
                // finally block locks the field either way.
                String[] parts = phone.split("#");
                phoneInput.setInputText("(+" + parts[0] + ") " + parts[1]);
            } catch (Exception e) {
                phoneInput.setInputText(phone);
            } finally {
                phoneInput.setEnabled(false);
                phoneInput.setEtAreaCodeVisibility(View.GONE);
                phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
            }
            vercodeLayout.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(UserInfo.getInstance().getBindMail())) {
                // Prompt to bind email
                confirmButton.setTextSize(TEXT_SIZE_SMALL);
                String str = context.getResources().getString(R.string.vsdk_bind_click_to_go,
                        context.getResources().getString(R.string.vsdk_bind_email));
                confirmButton.setText(str);
            } else {
                // Show gift status
                updateConfirmButtonForGift();
            }
        }
    }

    /**
     * A count of 120 shows the send label and enables the button; any lower count, for example 57,
     * shows "57S" and disables it.
     */
    private void refreshSendCodeButton() {
        int countdown = emailMode ? emailCountdown : phoneCountdown;

        if (sendCodeButton == null) {
            return;
        }

        if (countdown >= 120) {
            sendCodeButton.setText(R.string.vsdk_btn_sendcode);
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setText(countdown + "S");
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Shows the received text only when the phone and mail gift states are both RECEIVED; any
     * other pair, including one received and one not, shows the receive text.
     */
    private void updateConfirmButtonForGift() {
        if (SdkConfig.bindPhoneGiftState == BindGiftStateResponse._STATE_RECEIVED && SdkConfig.bindMailGiftState == BindGiftStateResponse._STATE_RECEIVED) {
            // Both phone and email bound and gift received
            confirmButton.setText(R.string.vsdk_bind_gift_received);
            confirmButton.setTextSize(TEXT_SIZE_SMALL);
        } else {
            // Bind successful, can receive gift
            confirmButton.setText(R.string.vsdk_bind_reward_receive);
            confirmButton.setTextSize(TEXT_SIZE_LARGE);
        }
    }

    /**
     * Submits the typed code with the email address or "areaCode#number" of the tab on screen; an
     * empty code stops here with a prompt.
     */
    private void submitBindCode() {
        String verCode = vercodeInput.getInputText();
        if (TextUtils.isEmpty(verCode)) {
            CustomLog.Toast(context, R.string.vsdk_first_get_vercode);
            return;
        }

        // Captured so the reply is applied to the tab the code came from, even if the user
        // switched tabs while waiting.
        boolean submittedFromEmail = emailMode;
        BaseEntity.Request request;
        if (submittedFromEmail) {
            request = new BindMailCodeRequest(context, emailInput.getInputText(), verCode);
        } else {
            request = new BindPhoneCodeRequest(context,
                    parseAreaCode() + "#" + phoneInput.getInputText(), verCode);
        }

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
                AuthAccountResponse response = new AuthAccountResponse(result);
                // Only a success of type 2005 changes anything; any other reply shows its message.
                if (response.isSuccess() && response.getType() == AuthAccountResponse.AUTHACCOUNT_TYPE_BIND_FLAG) {
                    // Update UI
                    if (submittedFromEmail) {
                        emailInput.setEnabled(false);
                        UserInfo.getInstance().setBindMail(emailInput.getInputText());
                        // The bind is stored and the input locked even if the user has moved to
                        // the phone tab, but the shared code row and confirm button then belong to
                        // that tab and are left alone.
                        if (!emailMode) return;

                        vercodeLayout.setVisibility(View.INVISIBLE);
                        if (TextUtils.isEmpty(UserInfo.getInstance().getBindPhone())) {
                            confirmButton.setTextSize(TEXT_SIZE_SMALL);
                            String str = context.getResources().getString(R.string.vsdk_bind_click_to_go,
                                    context.getResources().getString(R.string.vsdk_bind_phone));
                            confirmButton.setText(str);
                        } else {
                            updateConfirmButtonForGift();
                        }
                    } else {
                        phoneInput.setEnabled(false);
                        phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
                        UserInfo.getInstance().setBindPhone(phoneInput.getInputText());
                        // Same rule as the email branch: the shared views change only if the phone
                        // tab is still on screen.
                        if (emailMode) return;

                        vercodeLayout.setVisibility(View.INVISIBLE);
                        if (TextUtils.isEmpty(UserInfo.getInstance().getBindMail())) {
                            confirmButton.setTextSize(TEXT_SIZE_SMALL);
                            String str = context.getResources().getString(R.string.vsdk_bind_click_to_go,
                                    context.getResources().getString(R.string.vsdk_bind_email));
                            confirmButton.setText(str);
                        } else {
                            updateConfirmButtonForGift();
                        }
                    }
                } else {
                    CustomLog.Toast(context, response.getErrorMsg(), true);
                }
            }
        });
    }

    /**
     * Reads the stored binds fresh on each click. Both bound hands over to the take-over flow. If
     * the tab on screen is bound and the other is not, the other tab opens. Every other case,
     * including an unbound tab on screen, submits the typed code.
     */
    private void onConfirm() {
        String email = UserInfo.getInstance().getBindMail();
        String phone = UserInfo.getInstance().getBindPhone();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
            // Both bound - start takeover
            dialog.startTakeOver();
        } else if (!emailMode && !TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            // Phone bound, switch to email binding
            showEmailBinding();
        } else if (emailMode && !TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            // Email bound, switch to phone binding
            showPhoneBinding();
        } else {
            // Submit bind code
            submitBindCode();
        }
    }

    /**
     * Checks the format of the visible input, refuses while that tab's countdown runs, then
     * requests a code for the email address or "areaCode#number".
     */
    private void sendVerifyCode() {
        boolean flag = true;
        if (emailMode) {
            String email = emailInput.getInputText().trim();
            flag = EmailValidator.checkEmail(email);
            if (!flag) {
                CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            }
        } else {
            String phone = phoneInput.getInputText().trim();
            flag = EmailValidator.checkPhone(phone);
            if (!flag) {
                CustomLog.Toast(context, R.string.vsdk_login_phone_format_error);
            }
        }

        if (!flag) {
            return;
        }

        BaseEntity.Request request;
        if (emailMode) {
            // A count below 120 means this tab's timer is running, so no new request is sent.
            if (emailCountdown < 120) {
                return;
            }
            request = new BindMailRequest(context, emailInput.getInputText());
        } else {
            if (phoneCountdown < 120) {
                return;
            }
            request = new BindPhoneRequest(context,
                    parseAreaCode() + "#" + phoneInput.getInputText());
        }

        // The timer reads 120 until the reply starts it, so the button is kept off till then. The
        // reply starts the timer of the tab the code was sent from.
        sendCodeButton.setEnabled(false);
        boolean sentFromEmail = emailMode;
        RequestManager.getInstance().sendRequest(activity, request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
                // Short countdown before the next attempt
                if (sentFromEmail) {
                    emailCountdown = 10;
                    countdownHandler.sendEmptyMessage(WHAT_EMAIL_TIMER);
                } else {
                    phoneCountdown = 10;
                    countdownHandler.sendEmptyMessage(WHAT_PHONE_TIMER);
                }
            }

            @Override
            public void onSuccess(String result) {
                AuthAccountResponse response = new AuthAccountResponse(result);
                // Only a success of the send-code type starts the timer and unlocks the code
                // field. Any other reply shows its message, and the refresh re-enables the send
                // button turned off before the request if the count is still 120.
                if (response.isSuccess() && response.getType() == AuthAccountResponse.AUTHACCOUNT_TYPE_SENDCODE_FLAG) {
                    // Start countdown
                    if (sentFromEmail) {
                        countdownHandler.sendEmptyMessage(WHAT_EMAIL_TIMER);
                    } else {
                        countdownHandler.sendEmptyMessage(WHAT_PHONE_TIMER);
                    }
                    vercodeInput.setEnabled(true);
                } else {
                    CustomLog.Toast(context, response.getErrorMsg(), true);
                    refreshSendCodeButton();
                }
            }
        });
    }
}
