/*
 * Builds the account takeover center menu inside a TakeOverDialog and routes each tapped entry to
 * that dialog or to LoginDialogControl. initView inflates the layout, wires the entries, and hides
 * the connect entry when no third-party login platform is enabled. The takeover entry opens either
 * registration or login, depending on whether the dialog's connection state holds a takeover user
 * name.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.login.LoginPlatform;
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/***
 * 类：账号引继中心弹框。
 */
public class TakeoverCenterLayout extends BaseLayout {

    private final TakeOverDialog dialog;

    /**
     * These are assigned only in initView. Before that they are null, so onClick matches nothing.
     */
    LinearLayout connectLayout;
    LinearLayout takeoverLayout;
    LinearLayout termLayout;
    LinearLayout replaceLayout;
    ImageView backButton;
    ImageView closeButton;

    public TakeoverCenterLayout(TakeOverDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {

    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            dialog.dismiss();

        } else if (closeButton == v) {
            dialog.dismiss();

        } else if (connectLayout == v) {
            dialog.startConnect();

        } else if (takeoverLayout == v) {
            // A null or empty name opens registration. Otherwise the login dialog opens with the
            // stored name.
            String userName = dialog.connectionState.getTakeOverUserName();
            if (TextUtils.isEmpty(userName)) {
                LoginDialogControl.showRegisterDialog(activity);
            } else {
                LoginDialogControl.showDialog(activity, userName);
            }

        } else if (termLayout == v) {
            // The cast selects the ServiceTermView-typed signature of showServiceTerm when passing
            // null.
            dialog.showServiceTerm((ServiceTermView) null);

        } else if (replaceLayout == v) {
            dialog.startImport();

        }
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_user_takeovercenter);
        backButton = dialog.findViewById(R.id.layout_user_takeovercenter_back_iv);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        closeButton = dialog.findViewById(R.id.layout_user_takeovercenter_close_iv);
        closeButton.setOnClickListener(this);

        connectLayout = dialog.findViewById(R.id.layout_user_takeovercenter_connect_ll);
        // 没有任何可绑定的第三方平台时隐藏绑定入口
        if (LoginPlatform.FACEBOOK || LoginPlatform.GOOGLE || LoginPlatform.TWITTER || LoginPlatform.NAVER || LoginPlatform.WECHAT || LoginPlatform.AMAZON) {
            connectLayout.setOnClickListener(this);
            connectLayout.setOnTouchListener(this);
        } else {
            connectLayout.setVisibility(View.GONE);
        }

        takeoverLayout = dialog.findViewById(R.id.layout_user_takeovercenter_takeover_ll);
        termLayout = dialog.findViewById(R.id.layout_user_takeovercenter_term_ll);
        replaceLayout = dialog.findViewById(R.id.layout_user_takeovercenter_replace_ll);
        // The three remaining entries are always shown and wired. Their ids must exist in the
        // layout, as none is null-checked.
        takeoverLayout.setOnClickListener(this);
        takeoverLayout.setOnTouchListener(this);
        termLayout.setOnClickListener(this);
        termLayout.setOnTouchListener(this);
        replaceLayout.setOnClickListener(this);
        replaceLayout.setOnTouchListener(this);

        onDismiss();
    }

}
