/*
 * Builds the account-center panel inside a TakeOverDialog and routes its taps to bind, verify and
 * reward flows. initViews puts the layout into the dialog, looks up every view, registers this
 * object as click and touch listener, then calls refreshView. refreshView reads the bound phone,
 * mail and uid from the UserInfo singleton and, for each one, shows either the bound value or a
 * bind-task row. It then calls updateRewardStates, which reads the static gift states in
 * SdkConfig. A reward tap sends a BindRewardReceiveRequest through RequestManager; on success it
 * refreshes the reward rows and may show a gift code through openBindPage.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.request.BindRequests.BindGiftStateResponse;
import com.welnemex.sdk.core.request.BindRequests.BindRewardReceiveRequest;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Every view field is assigned in initViews, and refreshView and updateRewardStates dereference
 * them without null checks, so both must run only after initViews has completed.
 */
public class AccountCenterView extends BaseLayout {
    private ImageView closeIcon;
    private TextView taskTitleText;
    private LinearLayout taskLayout;
    private RelativeLayout phoneTaskLayout;
    private View divider1;
    private RelativeLayout emailTaskLayout;
    private View divider2;
    private RelativeLayout uidTaskLayout;
    private TextView taskTipText;
    private TextView phoneText;
    private Button phoneRewardBtn;
    private ImageView phoneStatusIcon;
    private TextView emailText;
    private Button emailRewardBtn;
    private ImageView emailStatusIcon;
    private TextView uidText;
    private Button uidPasswordBtn;
    private Button uidRewardBtn;
    private ImageView uidStatusIcon;
    /**
     * Hosts the content view: every findViewById goes through it, and so do the close action and
     * each bind or verify flow started from this panel.
     */
    private final TakeOverDialog dialog;

    public AccountCenterView(TakeOverDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * The task depends on the current account state. With no change-password token it starts
     * ACTIVATE_UID_BIND_MAIL when bindMail is empty, or ACTIVATE_UID_RESET_PWD when it is set.
     * With such a token it goes to checkUidPassword.
     */
    private void handleActivation() {
        if (TextUtils.isEmpty(UserInfo.getInstance().getChangePasswordToken())) {
            boolean needsEmailBind = TextUtils.isEmpty(UserInfo.getInstance().getBindMail());
            dialog.startMailVerify(needsEmailBind ? MailVerifyPresenter.VerifyType.ACTIVATE_UID_BIND_MAIL : MailVerifyPresenter.VerifyType.ACTIVATE_UID_RESET_PWD);
        } else {
            dialog.checkUidPassword();
        }
    }

    /**
     * For each of the three tasks, only _STATE_RECEIVED shows the status icon and hides the reward
     * button. Any other value, unreceived or anything else, shows the button. The values are read
     * from static SdkConfig fields, so they reflect whatever was last written there.
     */
    private void updateRewardStates() {
        if (SdkConfig.bindPhoneGiftState == BindGiftStateResponse._STATE_RECEIVED) {
            phoneRewardBtn.setVisibility(View.GONE);
            phoneStatusIcon.setVisibility(View.VISIBLE);
        } else {
            phoneRewardBtn.setVisibility(View.VISIBLE);
            phoneStatusIcon.setVisibility(View.GONE);
        }
        if (SdkConfig.bindMailGiftState == BindGiftStateResponse._STATE_RECEIVED) {
            emailRewardBtn.setVisibility(View.GONE);
            emailStatusIcon.setVisibility(View.VISIBLE);
        } else {
            emailRewardBtn.setVisibility(View.VISIBLE);
            emailStatusIcon.setVisibility(View.GONE);
        }
        if (SdkConfig.bindUidGiftState == BindGiftStateResponse._STATE_RECEIVED) {
            uidRewardBtn.setVisibility(View.GONE);
            uidStatusIcon.setVisibility(View.VISIBLE);
        } else {
            uidRewardBtn.setVisibility(View.VISIBLE);
            uidStatusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshView() {
        String boundPhone = UserInfo.getInstance().getBindPhone();
        String boundEmail = UserInfo.getInstance().getBindMail();
        String boundUid = UserInfo.getInstance().getBindUid();
        // The header, the task list and the caption show while any one of the three values is
        // missing. Only when all three are set do they hide, and the tip switches to the all-done
        // text in grey.
        if (TextUtils.isEmpty(boundPhone) || TextUtils.isEmpty(boundEmail) || TextUtils.isEmpty(boundUid)) {
            taskTitleText.setVisibility(View.VISIBLE);
            taskLayout.setVisibility(View.VISIBLE);
            taskTipText.setTextColor(context.getResources().getColor(R.color.vsdk_theme_main));
            taskTipText.setText(R.string.vsdk_bind_caption);
        } else {
            taskTitleText.setVisibility(View.GONE);
            taskLayout.setVisibility(View.GONE);
            taskTipText.setTextColor(context.getResources().getColor(R.color.vsdk_color_littledarkgrey));
            taskTipText.setText(R.string.vsdk_complete_all_bind_takes);
        }

        // The bound-value row is the parent of phoneText, so hiding the parent hides the whole
        // row, not just the text.
        if (TextUtils.isEmpty(boundPhone)) {
            ((View) phoneText.getParent()).setVisibility(View.GONE);
            phoneTaskLayout.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        } else {
            divider1.setVisibility(View.GONE);
            phoneTaskLayout.setVisibility(View.GONE);
            ((View) phoneText.getParent()).setVisibility(View.VISIBLE);

            // stored as "<country code>#<number>"; shown raw if not in that form
            try {
                String[] parts = boundPhone.split("#");
                // Example: "44#12345" becomes "(+44) 12345". Without a '#', parts has one element,
                // so parts[1] throws before boundPhone is reassigned, and the catch still holds
                // the original string. "a#b#c" shows "(+a) b" and drops the rest.
                boundPhone = "(+" + parts[0] + ") " + parts[1];
                phoneText.setText(boundPhone);
            } catch (Exception e) {
                phoneText.setText(boundPhone);
            }
        }

        // The uid task can only be hidden once boundEmail is set. While boundEmail is empty,
        // the uid task shows even if boundUid is already filled.
        if (TextUtils.isEmpty(boundEmail)) {
            emailTaskLayout.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            uidTaskLayout.setVisibility(View.VISIBLE);
            ((View) emailText.getParent()).setVisibility(View.GONE);
            ((View) uidText.getParent()).setVisibility(View.GONE);
        } else {
            divider2.setVisibility(View.GONE);
            emailTaskLayout.setVisibility(View.GONE);
            ((View) emailText.getParent()).setVisibility(View.VISIBLE);
            // The mail row only becomes visible in this branch, and the mail task and divider2
            // hide together with it.
            emailText.setText(boundEmail);

            if (TextUtils.isEmpty(boundUid)) {
                uidTaskLayout.setVisibility(View.VISIBLE);
                ((View) uidText.getParent()).setVisibility(View.GONE);
            } else {
                uidTaskLayout.setVisibility(View.GONE);
                ((View) uidText.getParent()).setVisibility(View.VISIBLE);
                // Shown with a literal "UID:" prefix, while the phone row is reformatted and the
                // mail row is shown as stored.
                uidText.setText("UID:" + boundUid);
            }
        }

        // Runs on every refresh, so reward visibility follows the latest SdkConfig state even when
        // none of the bound values changed.
        updateRewardStates();
    }

    @Override
    public void onClick(View view) {
        // Dismisses only when the dialog is showing, so a repeated tap on the close icon has no
        // further effect.
        if (closeIcon == view) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (phoneRewardBtn == view) {
            // The strings "bind_phone", "bind_mail" and "bind_uid" are shared by receiveReward,
            // openBindPage and startBindCenter. A rename must change all of them together.
            receiveReward("bind_phone");
        } else if (emailRewardBtn == view) {
            receiveReward("bind_mail");
        } else if (uidRewardBtn == view) {
            receiveReward("bind_uid");
        } else if (uidPasswordBtn == view) {
            // Starts RETRIEVE_PWD no matter what the account state is, unlike the uid task row,
            // which decides its flow in handleActivation.
            dialog.startMailVerify(MailVerifyPresenter.VerifyType.RETRIEVE_PWD);
        } else if (phoneTaskLayout == view) {
            dialog.startBindCenter("bind_phone");
        } else if (emailTaskLayout == view) {
            dialog.startBindCenter("bind_mail");
        } else if (uidTaskLayout == view) {
            // The uid task goes through handleActivation rather than startBindCenter, because its
            // flow depends on the token and on the bound mail.
            handleActivation();
        } else if (phoneText == view) {
            // Passes false, so a tap on a bound value shows a gift code when one exists and
            // otherwise does nothing, with no toast.
            openBindPage("bind_phone", false);
        } else if (emailText == view) {
            openBindPage("bind_mail", false);
        } else if (uidText == view) {
            openBindPage("bind_uid", false);
        }
    }

    /**
     * The reward path passes true, so a missing gift code or a non-give type produces a toast
     * instead of silence.
     */
    private void bindWithToast(String event) {
        openBindPage(event, true);
    }

    @Override
    protected void initViews() {
        // The layout must be set on the dialog before any findViewById below, or the lookups would
        // find nothing.
        this.dialog.setContentView(R.layout.vsdk_layout_user_accountcenter);

        closeIcon = dialog.findViewById(R.id.layout_user_accountcenter_close_iv);
        closeIcon.setOnClickListener(this);

        TextView defaultUidText = dialog.findViewById(R.id.layout_user_accountcenter_default_uid_tv);
        // The default uid and the login type name are set only here; refreshView does not update
        // them later.
        defaultUidText.setText(UserInfo.getInstance().getUserId());

        TextView userTypeText = dialog.findViewById(R.id.layout_user_accountcenter_usertype_tv);
        userTypeText.setText(UserInfo.getInstance().getLoginTypeName());

        phoneText = dialog.findViewById(R.id.layout_user_accountcenter_phone_tv);
        phoneText.setOnClickListener(this);

        phoneRewardBtn = dialog.findViewById(R.id.layout_user_accountcenter_phone_receive_reward_btn);
        // Each of the three receive buttons and the password button gets the same colour selector
        // and is registered as both click and touch target on this object.
        phoneRewardBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        phoneRewardBtn.setOnClickListener(this);
        phoneRewardBtn.setOnTouchListener(this);

        phoneStatusIcon = dialog.findViewById(R.id.layout_user_accountcenter_phone_status_iv);
        phoneStatusIcon.setOnClickListener(this);

        emailText = dialog.findViewById(R.id.layout_user_accountcenter_email_tv);
        emailText.setOnClickListener(this);

        emailRewardBtn = dialog.findViewById(R.id.layout_user_accountcenter_email_receive_reward_btn);
        emailRewardBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        emailRewardBtn.setOnClickListener(this);
        emailRewardBtn.setOnTouchListener(this);

        emailStatusIcon = dialog.findViewById(R.id.layout_user_accountcenter_email_status_iv);
        emailStatusIcon.setOnClickListener(this);

        uidText = dialog.findViewById(R.id.layout_user_accountcenter_uid_tv);
        uidText.setOnClickListener(this);

        uidPasswordBtn = dialog.findViewById(R.id.layout_user_accountcenter_uid_change_password_btn);
        uidPasswordBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        uidPasswordBtn.setOnClickListener(this);
        uidPasswordBtn.setOnTouchListener(this);

        uidRewardBtn = dialog.findViewById(R.id.layout_user_accountcenter_uid_receive_reward_btn);
        uidRewardBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        uidRewardBtn.setOnClickListener(this);
        uidRewardBtn.setOnTouchListener(this);

        uidStatusIcon = dialog.findViewById(R.id.layout_user_accountcenter_uid_status_iv);
        uidStatusIcon.setOnClickListener(this);

        taskTitleText = dialog.findViewById(R.id.layout_user_accountcenter_task_title_tv);
        taskLayout = dialog.findViewById(R.id.layout_user_accountcenter_task_ll);

        phoneTaskLayout = dialog.findViewById(R.id.layout_user_accountcenter_task_phone_rl);
        phoneTaskLayout.setOnClickListener(this);
        phoneTaskLayout.setOnTouchListener(this);

        divider1 = dialog.findViewById(R.id.layout_user_accountcenter_task_divider1_v);

        emailTaskLayout = dialog.findViewById(R.id.layout_user_accountcenter_task_email_rl);
        emailTaskLayout.setOnClickListener(this);
        emailTaskLayout.setOnTouchListener(this);

        divider2 = dialog.findViewById(R.id.layout_user_accountcenter_task_divider2_v);

        uidTaskLayout = dialog.findViewById(R.id.layout_user_accountcenter_task_uid_rl);
        uidTaskLayout.setOnClickListener(this);
        uidTaskLayout.setOnTouchListener(this);

        taskTipText = dialog.findViewById(R.id.layout_user_accountcenter_task_tip_tv);

        // Called last because it dereferences every field assigned above; calling it earlier would
        // hit unassigned views.
        refreshView();
    }

    /**
     * When isBindRewardGiveType is true, the gift code is picked from SdkConfig by event, and an
     * event outside the three cases leaves url null and so empty. A non-empty code opens an
     * AskDialog with that code. Otherwise only the reward path, with isBindGifted true, gets a
     * toast: an error for an empty code, or the already-received text when the give type is off.
     */
    private void openBindPage(String event, boolean isBindGifted) {
        if (TakeOverDialog.isBindRewardGiveType(context)) {
            String url = null;
            switch (event) {
                case "bind_phone":
                    url = SdkConfig.bindPhoneGiftCode;
                    break;

                case "bind_mail":
                    url = SdkConfig.bindMailGiftCode;
                    break;

                case "bind_uid":
                    url = SdkConfig.bindUidGiftCode;
                    break;
            }
            if (TextUtils.isEmpty(url)) {
                if (isBindGifted) {
                    CustomLog.Toast(activity, R.string.vsdk_error);
                }
            } else {
                AskDialog.with(activity).showGiftCode(url).show();
            }
        } else {
            if (isBindGifted) {
                CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the panel asks for the floating-window permission through FloatBallControl,
        // using the same activity.
        FloatBallControl.requestFloatWindowPermission(activity);
    }

    /**
     * A state of _STATE_RECEIVED toasts and returns without sending a request. _STATE_UNRECEIVE
     * logs a debug line and then falls through. Any other state, and any event outside the three
     * cases, also reaches the request, just without the log.
     */
    private void receiveReward(String event) {
        switch (event) {
            case "bind_phone":
                if (SdkConfig.bindPhoneGiftState == BindGiftStateResponse._STATE_UNRECEIVE) {
                    BlackLog.showLogD("doRewardReceive called -> event:" + event + " state:" + SdkConfig.bindPhoneGiftState);
                } else if (SdkConfig.bindPhoneGiftState == BindGiftStateResponse._STATE_RECEIVED) {
                    CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_mail":
                if (SdkConfig.bindMailGiftState == BindGiftStateResponse._STATE_UNRECEIVE) {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + SdkConfig.bindMailGiftState);
                } else if (SdkConfig.bindMailGiftState == BindGiftStateResponse._STATE_RECEIVED) {
                    CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
            case "bind_uid":
                if (SdkConfig.bindUidGiftState == BindGiftStateResponse._STATE_UNRECEIVE) {
                    BlackLog.showLogD("doRewardReceive called-> event:" + event + " state:" + SdkConfig.bindUidGiftState);
                } else if (SdkConfig.bindUidGiftState == BindGiftStateResponse._STATE_RECEIVED) {
                    CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
                    return;
                }
                break;
        }
        // The event string itself goes into the request, so the request relies on the same
        // "bind_phone", "bind_mail" and "bind_uid" names as the switch above.
        BindRewardReceiveRequest request = new BindRewardReceiveRequest(context, event);
        RequestManager.getInstance().execute(activity, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                // The raw response string is parsed as a BindGiftStateResponse. On success, the
                // reward rows are refreshed first, then bindWithToast shows the gift code or a
                // toast.
                BaseEntity.Response state = new BindGiftStateResponse(response);
                if (state.isSuccess()) {
                    updateRewardStates();
                    bindWithToast(event);
                } else {
                    // The enter-game flag gets its own tip toast with the extra true argument. Any
                    // other failure shows the generic error text with the server message appended.
                    if (state.getState() == BindGiftStateResponse.AUTHACCOUNT_TYPE_TIP_ENTER_GAME_FLAG) {
                        CustomLog.Toast(activity, R.string.vsdk_bind_reward_receive_tip, true);
                    } else {
                        CustomLog.Toast(activity, context.getString(R.string.vsdk_error) + state.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A null error is ignored silently, and a cancel does nothing, so in both cases
                // the reward rows keep their current state.
                if (error != null) {
                    CustomLog.Toast(activity, error.toString());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The start and resume hooks do nothing, so the panel does not refresh on its own when shown
     * again; only initViews and a successful reward call update it.
     */
    @Override
    protected void onStart() {

    }

    @Override
    protected void onResume() {

    }

    /**
     * The presenter callbacks are empty, because the only request sent here reports back through
     * its own inline ISDK.Callback.
     */
    @Override
    public void onPresentError(int reqId, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int reqId, BaseEntity.Response successResponse) {

    }
}
