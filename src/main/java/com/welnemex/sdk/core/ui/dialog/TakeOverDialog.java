/*
 * Hosts the account takeover screens in one activity-bound dialog. Each start method builds a
 * content object or task (account center, takeover layout, connect, import, change password, bind
 * center, mail verify) and attaches it to this dialog, which changes what the user sees. The
 * caller's callback sits in a field and is reached through the wrapper from createCallback, which
 * passes results on and dismisses on success. dismiss clears that field. A pause hides a showing
 * dialog and the next resume shows it again.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.account.AccountCenterView;
import com.welnemex.sdk.core.account.BindCenterContent;
import com.welnemex.sdk.core.account.ChangePasswordContent;
import com.welnemex.sdk.core.account.ConnectTask;
import com.welnemex.sdk.core.account.MailVerifyPresenter;
import com.welnemex.sdk.core.account.ImportTask;
import com.welnemex.sdk.core.account.TakeoverCenterLayout;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class TakeOverDialog extends ActivityBoundDialog {

    /**
     * Built on the first startTakeOver and reused by later calls.
     */
    private AccountCenterView accountCenter;
    /**
     * Set by setConnectionState or setCallback and cleared by dismiss, so results that arrive
     * after dismissal are dropped.
     */
    private ISDK.Callback<String> callback;

    private boolean restored = true;
    /**
     * Set by setConnectionState before startRegister runs.
     */
    public TakeOverClient.TakeOverConnectionState connectionState;
    public boolean accountDialogHidden;

    /**
     * Unlike ActionDialog, a touch outside cancels this dialog.
     */
    private TakeOverDialog(Activity context) {
        super(context);
        dialog = this;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        final boolean showing = isShowing();
        if (showing) {
            restored = false;
            // hide is called directly, so onPause must run on the main thread. restored is
            // false only while a pause has hidden the dialog.
            hide();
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

    /**
     * Compares a string resource with the GameConfig value, calling equals on the resource string,
     * so a null config value gives false. A null context also gives false.
     */
    public static boolean isBindRewardGiveType(Context context) {
        if (null == context) {
            return false;
        }
        String str = context.getString(R.string.sdk_bind_reward_give_prize_code);
        return str.equals(GameConfig.getBindRewardGiveTypeControl());
    }

    public void startTakeOver() {
        if (null == accountCenter) {
            accountCenter = new AccountCenterView(this, activity);
        }
        accountCenter.attach(this);
    }

    /**
     * The callback is cleared before dismissing, so the wrapper from createCallback stays silent
     * afterwards.
     */
    @Override
    public void dismiss() {
        callback = null;
        super.dismiss();
    }

    /**
     * Empty on purpose here: the start methods choose the content instead of an action key.
     */
    @Override
    protected void dispatchAction() {

    }

    public void startRegister() {
        new TakeoverCenterLayout(this, activity).attach(this);
    }

    /**
     * The three ConnectTask entry points differ only by the mode string: "connect", "import" or
     * "import_no_takeover".
     */
    public void startConnect() {
        new ConnectTask(this, activity, "connect").attach(this);
    }

    public void startImport() {
        new ConnectTask(this, activity, "import").attach(this);
    }

    public void startImportWithoutTakeOver() {
        new ConnectTask(this, activity, "import_no_takeover").attach(this);

    }

    /**
     * The wrapper reads the callback field on every call, so it follows later setCallback calls
     * and goes silent after dismiss. Success passes the value on and then dismisses if showing;
     * cancel and error leave the dialog open.
     */
    public ISDK.Callback<String> createCallback() {
        return new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (null != callback) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(String o) {
                if (null != callback) {
                    callback.onSuccess(o);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        };
    }

    public TakeOverDialog start() {
        startTakeOver();
        return this;
    }

    /**
     * With login type 1 the dialog closes and a tip dialog with no-op callbacks is shown; any
     * other type opens password change for the current user id.
     */
    public void checkUidPassword() {
        UserInfo info = UserInfo.getInstance();
        int loginType = info.getLoginType();
        if (loginType == 1) {
            dismiss();
            Activity activity = this.activity;
            AskDialog.create(activity)
                    .setTips(activity.getString(R.string.vsdk_tips_title),
                            activity.getString(R.string.vsdk_uid_password_consistent),
                            new ISDK.Callback<Void>() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(ErrorInfo error) {

                                }

                                @Override
                                public void onSuccess(Void o) {

                                }
                            }).show();
        } else {
            startChangePassword(info.getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On each ACTION_UP it hides the keyboard and system UI, then returns the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Window window = getWindow();
        if (null != window) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                SoftKeyboardUtils.hideFromDecorView(activity, window);
                ActivityDialogManager.hideSystemUi(getWindow());
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    public static TakeOverDialog create(Activity context) {
        return new TakeOverDialog(context);
    }

    /**
     * Stores the state and callback before building the takeover layout, which may read them.
     */
    public TakeOverDialog setConnectionState(TakeOverClient.TakeOverConnectionState connectionState,
                                             ISDK.Callback<String> callback) {
        this.connectionState = connectionState;
        this.callback = callback;
        startRegister();
        return this;
    }

    /**
     * "import" passes notified to ImportTask and "show" passes extra. "register" and any other key
     * get the no-argument ImportTask, so "register" behaves like an unknown key. A null action
     * throws NullPointerException in the switch.
     */
    public void handleAction(String action, String extra, ISDK.Callback<String> notified) {
        int index = -1;
        switch (action) {
            case "show":
                index = 1;
                break;
            case "register":
                index = 2;
                break;
            case "import":
                index = 0;
                break;
        }
        switch (index) {
            case 0:
                new ImportTask(this, activity, notified).attach(this);
                break;
            case 1:
                new ImportTask(this, activity, extra).attach(this);
                break;
            default:
                new ImportTask(this, activity).attach(this);
                break;
        }

    }

    public void startChangePassword(String uid) {
        new ChangePasswordContent(this, activity, uid).attach(this);
    }

    /**
     * Besides storing the callback, this starts the "import_no_takeover" connect flow.
     */
    public TakeOverDialog setCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        startImportWithoutTakeOver();
        return this;
    }

    public void startBindCenter(String bindMode) {
        new BindCenterContent(this, activity, bindMode).attach(this);
    }

    public void startMailVerify(MailVerifyPresenter.VerifyType verifyType) {
        new MailVerifyPresenter(this, activity, verifyType).attach(this);
    }

}
