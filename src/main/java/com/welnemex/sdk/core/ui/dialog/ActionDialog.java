/*
 * Shows one activity-bound dialog whose content depends on an action key from DialogKeys, and
 * passes the user's choices back to the caller. Each startAction overload stores the key plus a
 * callback or listener in fields, then dispatchAction attaches a task: a RegisterTask for
 * GAME_FEEDBACK, a CountryCodeTask for SCROLL_SELECT_COUNTRY_CODE, and an AgreementTask for every
 * other key. The show helpers first fill fields such as requestCode, permissions, productId or
 * externalLink, which the handler methods called later (requestPermissions, openAppSettings,
 * openExternalLink, getSkuTitle) read back. A pause hides a showing dialog and the next resume
 * shows it again.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.account.AgreementTask;
import com.welnemex.sdk.core.account.CountryCodeTask;
import com.welnemex.sdk.core.account.MailVerifyPresenter;
import com.welnemex.sdk.core.account.RegisterTask;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.AppOpenIdHelper;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LinkOpener;
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.control.PermissionRequester;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.takeover.TakeOverClientImpl;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.ISDK;

/**
 * 用户操作类对话框，需要处理后续操作，有回调
 */
public class ActionDialog extends ActivityBoundDialog {

    /**
     * Key set by the last startAction call. dispatchAction switches on it, so it must be non-null
     * before dispatch, because a switch on a null String throws NullPointerException.
     */
    private String action;
    private String productId;
    private String externalLink;
    private EditInputView areaCodeInput;
    /**
     * Caller callback for the notify and permission handlers. Those handlers check it for null,
     * but requestPermissions, unbindAccount and disconnectOuter pass it on unchecked.
     */
    private ISDK.Callback<String> notified;
    /**
     * Set only by the listener overload of startAction; this class calls only its onPositive,
     * through notifyPositive.
     */
    private DialogListener listener;
    /**
     * Set by showPermissionRequest and showAppSettingsPage, and read by
     * dismissAndRequestPermission, requestPermissions and openAppSettings, so those must run after
     * one of the show calls.
     */
    private int requestCode;
    private String[] permissions;
    public String extra;
    public boolean forceFlag;
    /**
     * Starts true, so a resume before any pause does not show a dialog that was never shown.
     */
    private boolean restored = true;
    private String platform;

    /**
     * dialog is pointed at this so the Runnable in onPause can hide it. Touches outside the window
     * do not cancel this dialog.
     */
    private ActionDialog(Activity context) {
        super(context);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        final boolean showing = isShowing();
        if (showing) {
            // restored is false only while this dialog is hidden by a pause. onResume then
            // shows it again and sets the flag back.
            restored = false;
            // Hiding must run on the main thread. From another thread it is posted to the
            // activity. If the activity is null nothing is hidden, but restored is still false.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                hide();
            } else {
                Activity activity = this.activity;
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hide();
                        }
                    });
                }
            }
        } else {
            restored = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!restored) {
            show();
            restored = true;
        }
    }

    @Override
    protected void dispatchAction() {
        // The key is first mapped to an index and then to a task. Keys not listed here, such as
        // REQUEST_PERMISSIONS or ASK_REDEEM_PROMO, reach the default branch and get an
        // AgreementTask built with the key.
        int index = -1;
        switch (action) {
            case DialogKeys.GAME_FEEDBACK:
                index = 0;
                break;
            case DialogKeys.SCROLL_SELECT_COUNTRY_CODE:
                index = 1;
                break;
        }
        switch (index) {
            case 0:
                startRegistration();
                break;
            case 1:
                startSelectCountryCode();
                break;
            default:
                launchAgreementTask();
                break;
        }
    }

    private void launchAgreementTask() {
        final AgreementTask task = new AgreementTask(this, activity, action);
        task.attach(this);
    }

    /**
     * Passes a null callback, so this overload clears any notified callback stored by an earlier
     * call; showCountryCodePicker and showExternalLink go through it.
     */
    public ActionDialog startAction(String action) {
        return startAction(action, (ISDK.Callback<String>) null);
    }

    public ActionDialog startAction(String action, ISDK.Callback<String> notified) {
        this.action = action;
        this.notified = notified;
        dispatchAction();
        return this;
    }

    public ActionDialog showInvalidCredentials() {
        return startAction(DialogKeys.INVALID_USERNAME_OR_PASSWORD);
    }

    /**
     * Sets listener but leaves notified as an earlier call left it.
     */
    public ActionDialog startAction(String action, DialogListener listener) {
        this.action = action;
        this.listener = listener;
        dispatchAction();
        return this;
    }

    /**
     * Passes the productId stored by showRedeemPromo, which is null if that method was never
     * called.
     */
    public void notifyPositive() {
        if (null != listener) {
            listener.onPositive(productId);
        }
    }

    /**
     * All fields are stored before startAction, so the handlers run later from the dispatched task
     * (requestPermissions, dismissAndRequestPermission) see this request's values.
     */
    public Dialog showPermissionRequest(int requestCode, String[] permissions,
                                        String extra,
                                        boolean forceFlag, ISDK.Callback<String> notified) {

        this.requestCode = requestCode;
        this.permissions = permissions;
        this.extra = extra;
        this.forceFlag = forceFlag;
        this.notified = notified;
        return startAction(DialogKeys.REQUEST_PERMISSIONS, notified);
    }

    /**
     * The view is kept for two steps: startSelectCountryCode reads its current code, and
     * setCountryCode writes the chosen one back.
     */
    public Dialog showCountryCodePicker(EditInputView view) {
        this.areaCodeInput = view;
        return startAction(DialogKeys.SCROLL_SELECT_COUNTRY_CODE);
    }

    public ActionDialog showRedeemPromo(String productId, DialogListener listener) {
        this.productId = productId;
        return startAction(DialogKeys.ASK_REDEEM_PROMO, listener);

    }

    public void notifyAgreeAppUserTerms() {
        if (null != notified) {
            notified.onSuccess("agreeAppUserTerms");
        }
    }

    public void notifyUserInfoRemoved() {
        if (null != notified) {
            notified.onSuccess("removeUserinfo");
        }
    }

    /**
     * Reuses whatever notified is already stored; the four-argument overload sets it first and
     * then delegates here.
     */
    public Dialog showAppSettingsPage(int requestCode, String extra, boolean forceFlag) {
        this.requestCode = requestCode;
        this.extra = extra;
        this.forceFlag = forceFlag;
        return startAction(DialogKeys.JUMP_APP_SETTINGS_PAGE, notified);
    }

    public Dialog showAppSettingsPage(int requestCode, String extra, boolean forceFlag, ISDK.Callback<String> notified) {
        this.notified = notified;
        return showAppSettingsPage(requestCode, extra, forceFlag);
    }

    public void startRegistration() {
        RegisterTask task = new RegisterTask(this, activity);
        task.attach(this);
    }

    public void startSelectCountryCode() {
        // The preselection comes from the tag on the area-code TextView, which setCountryCode
        // fills. It stays null if there is no input view or no code was chosen yet.
        String area = null;
        if (null != areaCodeInput) {
            area = (String) areaCodeInput.getEtAreaCodeTv().getTag();
        }

        CountryCodeTask task = new CountryCodeTask(this, activity, area);
        task.attach(this);
    }

    /**
     * Opens a separate TakeOverDialog in retrieve-password mail verification and leaves this
     * dialog untouched.
     */
    public void showRetrievePassword() {
        TakeOverDialog dialog = TakeOverDialog.create(activity);
        dialog.start().startMailVerify(MailVerifyPresenter.VerifyType.RETRIEVE_PWD);
        dialog.show();
    }

    public void openSupportPage() {
        LinkOpener.open(activity);
    }

    public static ActionDialog create(Activity context) {
        return new ActionDialog(context);
    }

    public void notifyCancelled() {
        if (null != notified) {
            notified.onCancel();
        }
    }

    /**
     * Dismisses first, then retries with the stored requestCode.
     */
    public void dismissAndRequestPermission() {
        dismissIfShowing();
        PermissionRequester.retry(requestCode);
    }

    public void openExternalLink() {
        AppNavigator.openLink(activity, externalLink);
    }

    public void dismissAndNavigate() {
        dismissIfShowing();
        AppNavigator.navigate(activity);
    }

    /**
     * Example: an item with countryPhoneCode 81 sets the text to "+81", and its countryCode goes
     * into the tag that startSelectCountryCode later reads as the preselection.
     */
    public void setCountryCode(CountryCodeTask.CountryCodeItem item) {
        if (null == areaCodeInput) {
            return;
        }
        TextView textView = areaCodeInput.getEtAreaCodeTv();
        textView.setText("+" + item.countryPhoneCode);
        textView.setTag(item.countryCode);
    }

    /**
     * Dismisses first, then reports success with an empty string.
     */
    public void notifyDismissSuccess() {
        dismissIfShowing();
        if (null != notified) {
            notified.onSuccess("");
        }
    }

    /**
     * Back is passed on only for CLEAR_APP_GUEST_INFO. For every other key a back press is ignored
     * and the dialog stays open.
     */
    @Override
    public void onBackPressed() {
        if (DialogKeys.CLEAR_APP_GUEST_INFO.equals(action)) {
            super.onBackPressed();
        }
    }

    public Dialog showExternalLink(String extra) {
        externalLink = extra;
        return startAction(DialogKeys.ASK_EXTERNAL_LINK_JUMP);
    }

    /**
     * Closes the dialog, then hands every stored request field and the callback to
     * PermissionRequester, with false as the last argument.
     */
    public void requestPermissions() {
        dismissIfShowing();
        PermissionRequester.request(activity, requestCode, permissions, extra, forceFlag, notified, false);
    }

    /**
     * There are three outcomes. Missing permissions give onCancel. Full grant with
     * AppOpenIdHelper.check passing gives onSuccess("true"). Full grant with the check failing
     * gives onError(PERMISSION_NOT_GRANTED). The dialog is dismissed after each of them.
     */
    public void handlePermissionResult(boolean hasAllPermissions) {
        if (!hasAllPermissions) {
            if (null != notified) {
                notified.onCancel();
            }
        } else {
            if (AppOpenIdHelper.check(activity, true)) {
                if (null != notified) {
                    notified.onSuccess("true");
                }
            } else {
                if (null != notified) {
                    notified.onError(ErrorCodes.PERMISSION_NOT_GRANTED);
                }
            }
        }
        dismissIfShowing();
    }

    /**
     * Opens this app's details page in system settings through a "package:" URI built from the
     * application package name.
     */
    public void openAppSettings() {
        dismissIfShowing();
        Uri packageUri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageUri);
        // A stored requestCode of 7100 launches with result code 17100; any other value launches
        // with 7534.
        if (requestCode == 7100) {
            activity.startActivityForResult(intent, 17100);
        } else {
            activity.startActivityForResult(intent, 7534);
        }
    }

    public void resetSession() {
        FloatBallControl.hideFloatingView();
    }

    /**
     * Hides the soft keyboard and the system UI on the window. dismissIfShowing checks isShowing,
     * so a dialog that is already closed is not dismissed again.
     */
    @Override
    public void onDismissed(boolean cancelled) {
        super.onDismissed(cancelled);
        final Window window = getWindow();
        if (null != window) {
            SoftKeyboardUtils.hideFromDecorView(activity, window);
            ActivityDialogManager.hideSystemUi(getWindow());
        }
        dismissIfShowing();
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Overload for account connect and disconnect; the stored platform is read by unbindAccount,
     * disconnectOuter and both message getters.
     */
    public ActionDialog startAction(String action, String platform, ISDK.Callback<String> notified) {
        this.action = action;
        this.platform = platform;
        this.notified = notified;
        dispatchAction();
        return this;
    }

    /**
     * Hands the stored platform and callback to LoginDialogControl.loginByPlatform.
     */
    public void unbindAccount() {
        LoginDialogControl.loginByPlatform(activity, platform, notified);
    }

    public void disconnectOuter() {
        TakeOverClientImpl.getInstance(activity).disConnectOuter(platform, notified);
    }

    public void notifyError() {
        if (null != notified) {
            notified.onError(ErrorCodes.OPERATION_FAILED);
        }
    }

    /**
     * The label prefix depends on the platform key; a null or unknown key leaves it empty. The
     * result is an HTML fragment with two line breaks and a red note.
     */
    public String getConnectMessage() {
        String message = "";
        if ("account".equals(platform)) {
            message = "引き継ぎコード";
        } else if ("facebook".equals(platform)) {
            message = "Facebook";
        } else if ("google".equals(platform)) {
            message = "Google";
        } else if ("twitter".equals(platform)) {
            message = "Twitter";
        }
        message += "関連のアカウントに接続しますか？<br><br>"
                + "<font color='#FF0000'>※接続後、現在のアカウントは置換され、復元できません！</font>";
        return message;
    }

    /**
     * The label is used twice: the right-hand side is built from the old message, so the label
     * starts the text and appears again inside the red note. An unknown platform leaves both
     * places empty.
     */
    public String getDisconnectMessage() {
        String message = "";
        if ("account".equals(platform)) {
            message = "元の引き継ぎコード";
        } else if ("facebook".equals(platform)) {
            message = "Facebook";
        } else if ("google".equals(platform)) {
            message = "Google";
        } else if ("twitter".equals(platform)) {
            message = "Twitter";
        }
        message += "との連携をキャンセルしますか？<br><br>"
                + "<font color='#FF0000'>※切断後は、"
                + message + " でアカウントにログインできません！</font>";
        return message;
    }

    /**
     * Returns null when no productId is stored or the remedialer has no SkuDetails for it;
     * otherwise returns the product title from billing.
     */
    public String getSkuTitle() {
        String productId = this.productId;
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        MissedOrderRemedialer remedialer = MissedOrderRemedialer.getInstance();
        SkuDetails skuDetails = remedialer.getSkuDetails(productId);
        if (null == skuDetails) {
            return null;
        }
        return skuDetails.getTitle();
    }

    /**
     * All three callbacks are no-ops by default, so callers override only the ones they need.
     */
    public static class DialogListener {
        public void onNegative() {

        }

        public void onNeutral() {

        }

        public void onPositive(String productId) {

        }
    }

    /**
     * Action keys. Only GAME_FEEDBACK and SCROLL_SELECT_COUNTRY_CODE get their own task in
     * dispatchAction; every other key goes to AgreementTask as is.
     */
    public interface DialogKeys {
        String REQUEST_PERMISSIONS = "request_permissions";
        String APP_FORCE_UPDATE = "app_force_update";
        String APP_NON_FORCE_UPDATE = "app_non_force_update";
        String APP_FORCE_UPDATE_PAY_TIP = "app_force_update_pay_tip";
        String APP_NON_FORCE_UPDATE_PAY_TIP = "app_non_force_update_pay_tip";
        String INVALID_USERNAME_OR_PASSWORD = "invalid_username_or_password";
        String JUMP_APP_SETTINGS_PAGE = "jump_app_settings_page";
        String GOOGLE_PLAY_PRAISE = "google_play_praise";
        String PROMPT_APP_USER_TERMS = "prompt_app_user_terms";
        String GAME_FEEDBACK = "game_feedback";
        String CLEAR_APP_GUEST_INFO = "clear_app_guest_info";
        String ASK_REMOVE_USERINFO = "ask_remove_userinfo";
        String ASK_EXTERNAL_LINK_JUMP = "ask_external_link_jump";
        String ASK_REDEEM_PROMO = "ask_redeem_promo";
        String ASK_AUTHORIZE_FLOAT_BALL_PERMISSION = "ask_authorize_float_ball_permission";
        String ASK_HIDE_FLOAT_BALL = "ask_hide_float_ball";
        String SCROLL_SELECT_COUNTRY_CODE = "scroll_select_country_code";
        String ALREADY_BINDING_ACCOUNT = "already_binding_account";
        String ASK_DISCONNECT_OUTER = "ask_disconnect_outer";
        String ASK_IMPORT_OUTER = "ask_import_outer";
    }

}
