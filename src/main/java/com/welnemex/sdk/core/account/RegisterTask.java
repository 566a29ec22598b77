/*
 * A feedback form laid out inside an ActivityBoundDialog. initView inflates the form into the
 * dialog and attaches this layout to its presenter. submit checks the two fields and hands them
 * on, and the presenter's callbacks end the flow. The dialog's type decides how the form ends: an
 * ActionDialog is told of success or cancel, and any other dialog goes back to the layout shown
 * before. The presenter is attached on every initView and detached only when the dialog is
 * dismissed.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.presenter.FeedbackPresenter;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h2>问题反馈</h2>
 * <p>The game-feedback form: the problem and a mail address to answer to, sent through
 * FeedbackPresenter. In an ActionDialog a sent form closes it with success and closing it is a
 * cancel; in the login dialog both go back to the page before.</p>
 */
public class RegisterTask extends BaseLayout {

    private static final String TAG = "RegisterTask";

    /**
     * The dialog this form draws into; its type is checked on close and on success to choose how
     * to leave.
     */
    private final ActivityBoundDialog dialog;
    /**
     * Made once per form with the activity; while this layout is attached it reports back through
     * onPresentSuccess and onPresentError.
     */
    private final FeedbackPresenter presenter;

    private EditText contentInput;
    private EditText mailInput;
    private Button submitButton;
    private Button closeButton;

    public RegisterTask(ActivityBoundDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.presenter = new FeedbackPresenter(activity);
    }

    @Override
    protected void initView() {
        // The content view is set first so the findViewById calls below find the form's views in
        // it.
        dialog.setContentView(R.layout.vsdk_layout_feedback);
        // This runs on every attach, including a re-attach by goBack, while detachView runs only
        // from onDismiss.
        presenter.attachView(this);
        contentInput = dialog.findViewById(R.id.layout_feedback_content_et);
        mailInput = dialog.findViewById(R.id.layout_feedback_mail_et);
        // findClickableView sends both buttons' clicks to onClick and gives them press feedback
        // through onTouch.
        submitButton = (Button) findClickableView(dialog, R.id.layout_feedback_submit_btn);
        closeButton = (Button) findClickableView(dialog, R.id.layout_feedback_close_btn);
    }

    private void submit() {
        // Both fields are trimmed, so a text of only spaces counts as empty and fails the first
        // check.
        String description = contentInput.getText().toString().trim();
        String mailTo = mailInput.getText().toString().trim();
        // The checks run in order and stop at the first failure with a single toast; nothing is
        // sent until both pass.
        if (TextUtils.isEmpty(description)) {
            CustomLog.Toast(context, R.string.vsdk_feedback_content_empty);
            return;
        }
        if (!EmailValidator.isValidEmail(mailTo)) {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            return;
        }
        // Returns at once; the outcome arrives later in onPresentSuccess or onPresentError.
        presenter.submitFeedback(description, mailTo);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity with the views found in initView.
        if (submitButton == v) {
            submit();
        } else if (closeButton == v) {
            // An ActionDialog is dismissed first and then told of the cancel; any other dialog
            // returns to the previous layout, or reloads through goBack when there is none.
            if (dialog instanceof ActionDialog) {
                ((ActionDialog) dialog).dismissIfShowing();
                ((ActionDialog) dialog).notifyCancelled();
            } else {
                dialog.goBack();
            }
        }
    }

    @Override
    protected void onDismiss() {
        // Stops presenter results from reaching a layout whose dialog is gone.
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        BlackLog.showLogD(TAG, "feedback sent");
        CustomLog.Toast(context, R.string.vsdk_feedback_success);
        // An ActionDialog learns of the success through notifyDismissSuccess; other dialogs leave
        // the form through goBack.
        if (dialog instanceof ActionDialog) {
            ((ActionDialog) dialog).notifyDismissSuccess();
        } else {
            dialog.goBack();
        }
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        // The form stays open on error, so the player can edit the fields and send again.
        toastPresentError(error);
    }
}
