package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.presenter.LoginPresenter;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <h1>游客绑定界面</h1>
 * <p>Binds the logged-in guest to an SDK account or to a platform account. The guest's session
 * token goes with the bind request; the bound account's token completes the dialog.</p>
 */
public class BindLayout extends BaseLayout {

    private final AccountDialog dialog;
    private final LoginPresenter presenter;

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
        super(activity);
        this.dialog = dialog;
        // A failed request must not clear the logged-in guest, whose token a retry sends again.
        this.presenter = new LoginPresenter(activity, false);
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_bindguest);
        presenter.attachView(this);

        accountInput = (EditText) dialog.findViewById(R.id.layout_bindguest_account_et);
        passwordInput = (EditText) dialog.findViewById(R.id.layout_bindguest_password_et);
        accountButton = (Button) dialog.findViewById(R.id.layout_bindguest_account_btn);
        facebookButton = (Button) dialog.findViewById(R.id.layout_bindguest_facebook_btn);
        googleButton = (Button) dialog.findViewById(R.id.layout_bindguest_google_btn);
        twitterButton = (Button) dialog.findViewById(R.id.layout_bindguest_twitter_btn);
        naverButton = (Button) dialog.findViewById(R.id.layout_bindguest_naver_btn);
        amazonButton = (Button) dialog.findViewById(R.id.layout_bindguest_amazon_btn);
        closeButton = (Button) dialog.findViewById(R.id.layout_bindguest_close_btn);

        Button[] buttons = {accountButton, facebookButton, googleButton, twitterButton, naverButton,
                amazonButton, closeButton};
        for (Button button : buttons) {
            button.setOnClickListener(this);
            button.setOnTouchListener(this);
        }
        facebookButton.setVisibility(LoginPlatform.FACEBOOK ? View.VISIBLE : View.GONE);
        googleButton.setVisibility(LoginPlatform.GOOGLE ? View.VISIBLE : View.GONE);
        twitterButton.setVisibility(LoginPlatform.TWITTER ? View.VISIBLE : View.GONE);
        naverButton.setVisibility(LoginPlatform.NAVER ? View.VISIBLE : View.GONE);
        amazonButton.setVisibility(LoginPlatform.AMAZON ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        String guestToken = UserInfo.getInstance().getSessionToken();
        if (accountButton == v) {
            String account = accountInput.getText().toString().trim();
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
            dialog.cancelCallback();
            dialog.dismiss();
        }
    }

    @Override
    protected void onDismiss() {
        presenter.detachView(this);
    }

    @Override
    public void onPresentSuccess(int flag, BaseEntity.Response response) {
        UserRequests.UserInfoResponse userInfo = (UserRequests.UserInfoResponse) response;
        dialog.finishLogin(AccountDialog.MODE_SHOW, userInfo.getToken());
        dialog.dismiss();
    }

    @Override
    public void onPresentError(int flag, ErrorInfo error) {
        if (-1001 == error.getState()) {
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (-1002 != error.getState()) {
            CustomLog.Toast(context, error.getMsg());
        }
        dialog.notifyError(error);
    }
}
