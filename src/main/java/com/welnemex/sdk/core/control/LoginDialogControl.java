/*
 * Entry points for the account and takeover dialogs, each built by a fresh create call on the
 * given activity. The takeover dialog opens only after the connection state arrives successfully.
 * Errors and cancels while fetching that state show as toasts. loginByPlatform sends the listed
 * platform names to the takeover manager's outer import, and "account" to the import dialog.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.takeover.TakeOverClientImpl;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class LoginDialogControl
{
  /**
   * 获取TakeOver 连接管理器
   */
  public static TakeOverClientImpl getTakeOverManager(Activity act) {
    return TakeOverClientImpl.getInstance(act);
  }

  /**
   * 获取连接状态后显示 TakeOver 对话框
   */
  public static void showTakeOverDialog(final Activity act, final ISDK.Callback<String> callback) {
    getTakeOverManager(act).getConnectionState(new ISDK.Callback<TakeOverClient.TakeOverConnectionState>()
    {
      @Override public void onCancel() {
        // The caller's callback hears neither this cancel nor the error below; only a toast
        // appears.
        CustomLog.Toast(act, "user cancel the task");
      }

      @Override public void onError(ErrorInfo errorInfo) {
        CustomLog.Toast(act, errorInfo.toString());
      }

      @Override
      public void onSuccess(TakeOverClient.TakeOverConnectionState response) {
        TakeOverDialog.create(act).setConnectionState(response, callback).show();
      }
    });
  }

  /**
   * 显示导入账号界面。通过Callback获取登录结果。
   *
   * @param activity
   * @param callback
   */
  public static void showImportDialog(Activity activity, ISDK.Callback<String> callback) {
    // The import is reported before the dialog opens, so it counts even if the user closes the
    // dialog.
    ErrorReporter.reportImport(activity);

    AccountDialog.create(activity).dispatchActionAndShow("import", "", callback).show();
  }

  /******************************Account Page***********************************/
  /**
   * 用户注册界面
   *
   * @param activity
   */
  public static void showRegisterDialog(Activity activity) {
    // Name and callback are null, so the registration result is not passed back to the caller.
    AccountDialog.create(activity).dispatchActionAndShow("register", null, null)
      .show();
  }

  /******************************Account Page***********************************/
  /**
   * 显示账号界面
   *
   * @param activity
   */
  public static void showDialog(Activity activity, String name) {
    AccountDialog.create(activity).dispatchActionAndShow("show", name, null)
      .show();
  }

  /**
   * account 进入导入界面，其他平台调用托管登录，通过Callback{onSuccess，onError}获取登录结果。
   */
  public static void loginByPlatform(Activity activity, String name, ISDK.Callback<String> callback) {
    // A name outside these cases does nothing, and the callback is never called.
    switch (name) {
      case "google":
      case "amazon":
      case "twitter":
      case "facebook":
      case "wechat":
      case "naver":
        getTakeOverManager(activity).useOuterImport(name, callback);
        break;
      case "account":
        showImportDialog(activity, callback);
        break;
    }
  }
}
