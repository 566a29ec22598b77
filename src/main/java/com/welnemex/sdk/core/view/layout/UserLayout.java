/*
 * Page for the logged-in user, built from the UserInfo singleton rather than from a response.
 * fromLogin, fixed at construction, picks which of the start and close buttons is visible, and the
 * guest login type decides whether the register button appears. Clicks either finish the login and
 * close the dialog, move to another page of the AccountDialog, or log out through LoginControl and
 * return to the primary page.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;

/**
 * <h1>用户界面</h1>
 * <p>The logged-in user: id and login type, the log info page, switching account and, for a
 * guest, registering an account for this guest. Opened from a login it also starts the game;
 * otherwise it only closes.</p>
 */
public class UserLayout extends BaseLayout {

    private final AccountDialog dialog;
    private final boolean fromLogin;

    private Button startButton;
    private Button registerButton;
    private Button logInfoButton;
    private Button switchButton;
    private Button closeButton;

    public UserLayout(AccountDialog dialog, Activity activity, boolean fromLogin) {
        super(activity);
        this.dialog = dialog;
        this.fromLogin = fromLogin;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_userpage);
        // Read once in initView, so the id and type shown are those current when the view is
        // built.
        UserInfo info = UserInfo.getInstance();
        TextView infoText = dialog.findViewById(R.id.layout_userpage_info_tv);
        infoText.setText(activity.getString(R.string.vsdk_userpage_info, info.getUserId(), info.getLoginTypeName()));

        startButton = (Button) findClickableView(dialog, R.id.layout_userpage_start_btn);
        registerButton = (Button) findClickableView(dialog, R.id.layout_userpage_register_btn);
        logInfoButton = (Button) findClickableView(dialog, R.id.layout_userpage_loginfo_btn);
        switchButton = (Button) findClickableView(dialog, R.id.layout_userpage_switch_btn);
        closeButton = (Button) findClickableView(dialog, R.id.layout_userpage_close_btn);
        // Start and close are exclusive: for either value of fromLogin exactly one of them is
        // visible.
        startButton.setVisibility(fromLogin ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(fromLogin ? View.GONE : View.VISIBLE);
        // Login type 4 is a guest.
        registerButton.setVisibility(4 == info.getLoginType() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (startButton == v) {
            // The same completion as ThirdPartyLayout.startGame: finishLogin with MODE_IMPORT,
            // then dismiss.
            dialog.finishLogin(AccountDialog.MODE_IMPORT, null);
            dialog.dismiss();
        } else if (registerButton == v) {
            // The guest's token stays in the dialog, so leaving the register page still starts
            // the game as this guest.
            dialog.setToken(UserInfo.getInstance().getSessionToken());
        } else if (logInfoButton == v) {
            dialog.loadLogInfoLayout();
        } else if (switchButton == v) {
            // The current login is ended before the primary page is loaded in its place.
            LoginControl.logoutCurrent(activity);
            dialog.loadPrimary(false);
        } else if (closeButton == v) {
            dialog.dismiss();
        }
    }
}
