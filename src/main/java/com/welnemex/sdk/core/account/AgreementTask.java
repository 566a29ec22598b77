/*
 * Builds one prompt in the ActionDialog's content view from the key given at construction.
 * initView picks the message and the button labels for that key, and each button click runs the
 * matching step on the dialog. Because the same key chooses both the text and the effect, a new
 * key needs a case in initView and in the click handlers. An unknown key shows the key itself as
 * the message. Its positive button dismisses the prompt and reports an error.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.ActionDialog.DialogKeys;

/**
 * <h2>ActionDialog 的提示内容</h2>
 * <p>One prompt for each ActionDialog key but the feedback form and the country picker: a title,
 * a message and up to three buttons, each running the ActionDialog step that answers it.</p>
 */
public class AgreementTask extends BaseLayout {

    /**
     * The dialog that owns the prompt. Its extra, forceFlag, SKU title and message getters feed
     * the text, and its methods carry out each answer.
     */
    private final ActionDialog dialog;
    /**
     * The ActionDialog key, read again on every click, so it decides both the layout and the
     * action taken.
     */
    private final String action;

    /**
     * Set in initView. onClick compares the clicked view with these by identity, so a click that
     * arrives before initView matches none of them.
     */
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;

    public AgreementTask(ActionDialog dialog, Activity activity, String action) {
        super(activity);
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    protected void initView() {
        // The layout must be installed before any lookup, because the dialog's findViewById
        // searches the content that was just set.
        dialog.setContentView(R.layout.vsdk_layout_agreement);
        TextView titleText = dialog.findViewById(R.id.layout_agreement_title_tv);
        TextView messageText = dialog.findViewById(R.id.layout_agreement_message_tv);
        positiveButton = (Button) findClickableView(dialog, R.id.layout_agreement_positive_btn);
        neutralButton = (Button) findClickableView(dialog, R.id.layout_agreement_neutral_btn);
        negativeButton = (Button) findClickableView(dialog, R.id.layout_agreement_negative_btn);

        // Every prompt shares this title; only the message and the buttons change with the key.
        titleText.setText(R.string.vsdk_tips_title);
        // A button that a case leaves alone keeps its label and visibility from the layout. The
        // neutral button is made visible here only for the settings prompt and the wrong-password
        // prompt.
        switch (action) {
            case DialogKeys.REQUEST_PERMISSIONS:
                // A non-empty extra from the caller replaces the default permission text. For
                // example, an extra of "" or null falls back to the string resource.
                messageText.setText(textOr(dialog.extra, R.string.vsdk_agreement_request_permissions));
                positiveButton.setText(R.string.vsdk_agreement_btn_allow);
                // When forceFlag is set, the negative button is hidden, which removes the way to
                // decline.
                showNegative(!dialog.forceFlag);
                break;
            case DialogKeys.JUMP_APP_SETTINGS_PAGE:
                messageText.setText(textOr(dialog.extra, R.string.vsdk_agreement_jump_app_settings_page));
                positiveButton.setText(R.string.vsdk_agreement_btn_settings);
                neutralButton.setText(R.string.vsdk_agreement_btn_retry);
                neutralButton.setVisibility(View.VISIBLE);
                showNegative(!dialog.forceFlag);
                break;
            // Both forced-update keys hide the negative button, so update is the only answer the
            // prompt offers.
            case DialogKeys.APP_FORCE_UPDATE:
            case DialogKeys.APP_FORCE_UPDATE_PAY_TIP:
                messageText.setText(R.string.vsdk_agreement_app_force_update);
                positiveButton.setText(R.string.vsdk_agreement_btn_update);
                showNegative(false);
                break;
            case DialogKeys.APP_NON_FORCE_UPDATE:
            case DialogKeys.APP_NON_FORCE_UPDATE_PAY_TIP:
                messageText.setText(R.string.vsdk_agreement_app_non_force_update);
                positiveButton.setText(R.string.vsdk_agreement_btn_update);
                negativeButton.setText(R.string.vsdk_agreement_btn_later);
                break;
            case DialogKeys.GOOGLE_PLAY_PRAISE:
                messageText.setText(R.string.vsdk_agreement_google_play_praise);
                positiveButton.setText(R.string.vsdk_agreement_btn_rate);
                negativeButton.setText(R.string.vsdk_agreement_btn_later);
                break;
            case DialogKeys.INVALID_USERNAME_OR_PASSWORD:
                messageText.setText(R.string.vsdk_agreement_invalid_username_or_password);
                positiveButton.setText(R.string.vsdk_btn_confirm);
                neutralButton.setText(R.string.vsdk_agreement_btn_retrieve_password);
                neutralButton.setVisibility(View.VISIBLE);
                negativeButton.setText(R.string.vsdk_agreement_btn_support);
                break;
            case DialogKeys.PROMPT_APP_USER_TERMS:
                messageText.setText(R.string.vsdk_agreement_prompt_app_user_terms);
                positiveButton.setText(R.string.vsdk_agreement_btn_agree);
                negativeButton.setText(R.string.vsdk_agreement_btn_disagree);
                break;
            case DialogKeys.CLEAR_APP_GUEST_INFO:
            case DialogKeys.ASK_REMOVE_USERINFO:
                messageText.setText(R.string.vsdk_agreement_remove_userinfo);
                positiveButton.setText(R.string.vsdk_agreement_btn_remove);
                break;
            case DialogKeys.ASK_EXTERNAL_LINK_JUMP:
                messageText.setText(R.string.vsdk_agreement_external_link_jump);
                positiveButton.setText(R.string.vsdk_agreement_btn_open);
                break;
            case DialogKeys.ASK_REDEEM_PROMO:
                String skuTitle = dialog.getSkuTitle();
                // The SKU title fills the string's format argument. A null or empty title becomes
                // "", so the text never shows the word null.
                messageText.setText(activity.getString(R.string.vsdk_agreement_redeem_promo,
                        TextUtils.isEmpty(skuTitle) ? "" : skuTitle));
                positiveButton.setText(R.string.vsdk_agreement_btn_redeem);
                negativeButton.setText(R.string.vsdk_agreement_btn_later);
                break;
            case DialogKeys.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION:
                messageText.setText(R.string.vsdk_agreement_authorize_float_ball_permission);
                positiveButton.setText(R.string.vsdk_agreement_btn_settings);
                break;
            case DialogKeys.ASK_HIDE_FLOAT_BALL:
                messageText.setText(R.string.vsdk_agreement_hide_float_ball);
                positiveButton.setText(R.string.vsdk_agreement_btn_hide);
                break;
            case DialogKeys.ALREADY_BINDING_ACCOUNT:
                messageText.setText(R.string.vsdk_agreement_already_binding_account);
                // Only the negative button is hidden. The positive button keeps its label from the
                // layout, and clicking it simply dismisses the prompt.
                showNegative(false);
                break;
            case DialogKeys.ASK_IMPORT_OUTER:
                // Both messages are HTML with line breaks and a red warning.
                messageText.setText(Html.fromHtml(dialog.getConnectMessage()));
                break;
            case DialogKeys.ASK_DISCONNECT_OUTER:
                messageText.setText(Html.fromHtml(dialog.getDisconnectMessage()));
                break;
            // An unknown key is shown as raw text with the decline button hidden, so it can only
            // be confirmed.
            default:
                messageText.setText(action);
                showNegative(false);
                break;
        }
    }

    /**
     * Returns text when it has at least one character and the resource string otherwise. For
     * example, "" gives the default and "Allow camera" is kept as it is.
     */
    private String textOr(String text, int defaultRes) {
        return TextUtils.isEmpty(text) ? activity.getString(defaultRes) : text;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button takes up no layout space.
     */
    private void showNegative(boolean show) {
        negativeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Where a case both dismisses and notifies, the dismiss comes first, so a listener that opens
     * another dialog does so after this prompt is gone. The permission, settings, update, rating
     * and float-ball-permission steps are called without dismissing here.
     */
    private void onPositive() {
        switch (action) {
            case DialogKeys.REQUEST_PERMISSIONS:
                dialog.requestPermissions();
                break;
            case DialogKeys.JUMP_APP_SETTINGS_PAGE:
                dialog.openAppSettings();
                break;
            case DialogKeys.APP_FORCE_UPDATE:
            case DialogKeys.APP_FORCE_UPDATE_PAY_TIP:
            case DialogKeys.APP_NON_FORCE_UPDATE:
            case DialogKeys.APP_NON_FORCE_UPDATE_PAY_TIP:
            case DialogKeys.GOOGLE_PLAY_PRAISE:
                dialog.dismissAndNavigate();
                break;
            case DialogKeys.PROMPT_APP_USER_TERMS:
                dialog.dismissIfShowing();
                dialog.notifyAgreeAppUserTerms();
                break;
            case DialogKeys.CLEAR_APP_GUEST_INFO:
            case DialogKeys.ASK_REMOVE_USERINFO:
                dialog.dismissIfShowing();
                dialog.notifyUserInfoRemoved();
                break;
            case DialogKeys.ASK_EXTERNAL_LINK_JUMP:
                dialog.dismissIfShowing();
                dialog.openExternalLink();
                break;
            case DialogKeys.ASK_REDEEM_PROMO:
                dialog.dismissIfShowing();
                dialog.notifyPositive();
                break;
            case DialogKeys.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION:
                dialog.notifyDismissSuccess();
                break;
            case DialogKeys.ASK_HIDE_FLOAT_BALL:
                dialog.dismissIfShowing();
                dialog.resetSession();
                break;
            // The import and disconnect confirmations act on the platform that ConnectTask passed
            // to startAction, together with the takeover dialog's callback.
            case DialogKeys.ASK_IMPORT_OUTER:
                dialog.dismissIfShowing();
                dialog.unbindAccount();
                break;
            case DialogKeys.ASK_DISCONNECT_OUTER:
                dialog.dismissIfShowing();
                dialog.disconnectOuter();
                break;
            case DialogKeys.INVALID_USERNAME_OR_PASSWORD:
            case DialogKeys.ALREADY_BINDING_ACCOUNT:
                dialog.dismissIfShowing();
                break;
            default:
                // An unknown key has no step to run.
                dialog.dismissIfShowing();
                dialog.notifyError();
                break;
        }
    }

    /**
     * A neutral click does nothing for any key other than these two.
     */
    private void onNeutral() {
        if (DialogKeys.JUMP_APP_SETTINGS_PAGE.equals(action)) {
            dialog.dismissAndRequestPermission();
        } else if (DialogKeys.INVALID_USERNAME_OR_PASSWORD.equals(action)) {
            dialog.dismissIfShowing();
            dialog.showRetrievePassword();
        }
    }

    /**
     * Every key apart from the settings prompt and the wrong-password prompt dismisses and reports
     * a cancel. This includes keys whose negative button is hidden, if such a click ever arrives.
     */
    private void onNegative() {
        if (DialogKeys.JUMP_APP_SETTINGS_PAGE.equals(action)) {
            // Not now: the caller is told the request was cancelled.
            dialog.handlePermissionResult(false);
        } else if (DialogKeys.INVALID_USERNAME_OR_PASSWORD.equals(action)) {
            // The prompt is not dismissed before the support page opens.
            dialog.openSupportPage();
        } else {
            dialog.dismissIfShowing();
            dialog.notifyCancelled();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity with the three buttons; any other view is
        // ignored.
        if (positiveButton == v) {
            onPositive();
        } else if (neutralButton == v) {
            onNeutral();
        } else if (negativeButton == v) {
            onNegative();
        }
    }
}
