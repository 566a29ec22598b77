/*
 * Guest-binding page. initView inflates the page and wires its buttons, and onClick reads the
 * current guest session token and hands it, with the chosen account type, to the LoginPresenter.
 * The presenter answers through onPresentSuccess. The presenter, dialog, activity and context
 * fields come from LoginPageLayout.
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
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * <h1>游客绑定界面</h1>
 * <p>Binds the logged-in guest to an SDK account or to a platform account. The guest's session
 * token goes with the bind request; the bound account's token completes the dialog.</p>
 */
public class BindLayout extends LoginPageLayout {

    private EditText accountInput;
    private EditText passwordInput;
    private Button accountButton;
    private Button facebookButton;
    private Button googleButton;
    private Button twitterButton;
    private Button naverButton;
    private Button amazonButton;
    private Button closeButton;

    public BindLayout(AccountDialog dialog, Activity activity) {
        // A failed request must not clear the logged-in guest, whose token a retry sends again.
        super(dialog, activity, new LoginPresenter(activity, false));
    }

    @Override
    protected void initView() {
        showPage(R.layout.vsdk_layout_bindguest);

        accountInput = dialog.findViewById(R.id.layout_bindguest_account_et);
        passwordInput = dialog.findViewById(R.id.layout_bindguest_password_et);
        accountButton = (Button) findClickableView(dialog, R.id.layout_bindguest_account_btn);
        facebookButton = (Button) findClickableView(dialog, R.id.layout_bindguest_facebook_btn);
        googleButton = (Button) findClickableView(dialog, R.id.layout_bindguest_google_btn);
        twitterButton = (Button) findClickableView(dialog, R.id.layout_bindguest_twitter_btn);
        naverButton = (Button) findClickableView(dialog, R.id.layout_bindguest_naver_btn);
        amazonButton = (Button) findClickableView(dialog, R.id.layout_bindguest_amazon_btn);
        closeButton = (Button) findClickableView(dialog, R.id.layout_bindguest_close_btn);

        // The platform buttons are looked up first, so showAllowedPlatforms works on the views of
        // the page that was just shown.
        showAllowedPlatforms(facebookButton, googleButton, twitterButton, naverButton, amazonButton);
    }

    @Override
    public void onClick(View v) {
        // Read on each click rather than cached at init, so a token renewed since the page opened
        // is the one that is sent.
        String guestToken = UserInfo.getInstance().getSessionToken();
        if (accountButton == v) {
            String account = accountInput.getText().toString().trim();
            // The account is trimmed but the password is not, so spaces typed in a password are
            // kept and a password made only of spaces passes the empty check.
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                CustomLog.Toast(context, R.string.vsdk_form_account_empty);
                return;
            }
            presenter.bindSdk(account, password, guestToken);
        } else if (facebookButton == v) {
            presenter.bindFacebook(activity, guestToken);
        } else if (googleButton == v) {
            presenter.bindGoogle(activity, guestToken);
        } else if (twitterButton == v) {
            presenter.bindTwitter(activity, guestToken);
        } else if (naverButton == v) {
            presenter.bindNaver(activity, guestToken);
        } else if (amazonButton == v) {
            presenter.bindAmazon(activity, guestToken);
        } else if (closeButton == v) {
            // Closing without binding reports a cancel through the dialog rather than a login
            // result.
            dialog.cancelCallback();
            dialog.dismiss();
        }
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        // Every success flag is handled the same way: the response is cast to UserInfoResponse
        // without a check, so the presenter must deliver that type for any bind request.
        UserRequests.UserInfoResponse userInfo = (UserRequests.UserInfoResponse) response;
        dialog.finishLogin(AccountDialog.MODE_SHOW, userInfo.getToken());
        dialog.dismiss();
    }
}
