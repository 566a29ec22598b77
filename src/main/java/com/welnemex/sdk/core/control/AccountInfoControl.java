/*
 * Keeps remembered-login data in two places. An AccountStore table holds each account with a
 * Base64 password, a time and a flag. PreferenceStore keys hold the last account, password, user
 * id, nickname and user type. Times are saved as epoch milliseconds in strings, and password reads
 * blank any password older than 28 days. saveLoginPassword also writes to LoginRecorder, which
 * hasStoredLogin checks too. refreshUserInfo fetches bind-gift state and resets the SdkConfig gift
 * fields if the request fails.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Base64DecoderException;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.data.db.AccountStore;
import com.welnemex.sdk.core.request.BindRequests.BindGiftStateResponse;
import com.welnemex.sdk.core.request.BindRequests.BindRewardStateRequest;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AccountInfoControl
{
  public
  static List<Map<String,String>> getLoginRecords(Context context){
    LoginRecorder.syncRecord(context, "");
    AccountStore store = new AccountStore(context);
    List<Map<String, String>> record = store.queryAll();
    // Returns null, never an empty list, when the store has no rows, so callers must check for
    // null.
    return record != null && record.size() > 0 ? record : null;
  }

  public static String getStoredValue(Context context, String account) {
    if(TextUtils.isEmpty(account)) {
      // An empty account yields "0". getLoginPassword reads this as time 0, which is always past
      // the 28-day limit, so the password counts as expired.
      return "0";
    }

    AccountStore store = new AccountStore(context);

    return store.queryTime(account);
  }

  public static boolean hasStoredLogin(Context context, String account) {
    // Starts true, so an account missing from AccountStore counts as stored, while a present one
    // needs flag 1. In both cases LoginRecorder must also hold a record.
    boolean hasStored = true;
    if(!TextUtils.isEmpty(account)) {
      AccountStore accountStore = new AccountStore(context);
      if(accountStore.exists(account)) {
        hasStored = accountStore.queryFlag(account) == 1;
      }

      boolean hasRecorded = LoginRecorder.hasRecord(context, account);

      return hasStored && hasRecorded;
    } else {
      return false;
    }
  }

  public static void saveLastLoginUserId(Context context, String id) {
    if(TextUtils.isEmpty(id)) return;
    PreferenceStore.putString(context, "LastLoginUserId", id);
  }

  public static String getLastLoginNickname(Context context) {
    return PreferenceStore.getString(context, "LastLoginNickname", "");
  }

  public static String getLastLoginUserId(Context context) {
    return PreferenceStore.getString(context, "LastLoginUserId", "");
  }

  public static int getLastLoginUserType(Context context) {
    // -1 means saveLoginSuccessType never saved a type. That marks a first login and returns 4
    // when the game config enables automatic guest login, else 0.
    int userType = PreferenceStore.getInt(context, "LoginSuccessFlag", -1);

    if(userType >= 0) {
      SdkConfig.setFirstLogin(false);
      return userType;
    } else {
      SdkConfig.setFirstLogin(true);
      return GameConfig.getFirstAutoLoginGuestControl() ? 4 : 0;
    }
  }

  public static void refreshUserInfo(Context context) {
    BindRewardStateRequest request = new BindRewardStateRequest(context);
    RequestManager.getInstance().send(request, new ISDK.Callback<String>()
    {
      public void onError(ErrorInfo error) {
        // On failure every gift state drops to 0 and every code to null. On success only the
        // BindGiftStateResponse constructor runs, and the parsed object is not kept.
        SdkConfig.bindPhoneGiftState = 0;
        SdkConfig.bindMailGiftState = 0;
        SdkConfig.bindUidGiftState = 0;
        SdkConfig.bindPhoneGiftCode = null;
        SdkConfig.bindMailGiftCode = null;
        SdkConfig.bindUidGiftCode = null;
      }

      public void onCancel() {

      }

      public void onSuccess(String response) {
        new BindGiftStateResponse(response);
      }
    });
  }

  public static void saveLoginAccount(Context context, String account, String psw) {
    if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(psw)) {
      PreferenceStore.putString(context, "LastLoginAccount", account);
      PreferenceStore.putString(context, "LastLoginPassword", psw);
      // The time is epoch milliseconds as a string, which getLastLoginPassword parses with
      // Long.parseLong.
      PreferenceStore.putString(context, "LastLoginTime",
                                 "" + (new Date()).getTime());
    }
  }

  public static String getLastLoginTime(Context context) {
    // With no saved time the default is now, so a password with no time counts as fresh.
    return PreferenceStore.getString(context, "LastLoginTime",
                                      "" + (new Date()).getTime());
  }

  public static void saveLoginPassword(Context context, String account, String password) {
    if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
      AccountStore accountStore = new AccountStore(context);
      if(accountStore.exists(account)) {
        // Passwords are Base64 over the default-charset bytes, and getLoginPassword decodes them
        // back the same way. The time is refreshed on every save.
        accountStore.update(account, Base64.encode(password.getBytes()),
                       "" + (new Date()).getTime());
      } else {
        accountStore.insert(account, Base64.encode(password.getBytes()),
                       "" + (new Date()).getTime());
      }
      LoginRecorder.saveRecord(context, account, password, "" + (new Date()).getTime());
    }
  }

  public static String getLastLoginPassword(Context context) {
    String time = AccountInfoControl.getLastLoginTime(context);
    // 86400*7*4 = 2,419,200 seconds, which is 28 days, compared against the millisecond difference
    // divided by 1000. Saved 30 days ago: 2,592,000 >= 2,419,200, so the password is expired.
    long month = 86400 * 7 * 4;
    boolean isExpired = (((new Date()).getTime()) - Long.parseLong(time)) / 1000 >= month;
    if(!isExpired)
      return PreferenceStore.getString(context, "LastLoginPassword", "");
    // An expired password is blanked in preferences, so later reads return empty even after a new
    // time check.
    PreferenceStore.putString(context, "LastLoginPassword", "");
    return "";
  }

  public static String getLastLoginAccount(Context context) {
    return PreferenceStore.getString(context, "LastLoginAccount", "");
  }

  public static String getLoginPassword(Context context, String account) {
    String time = AccountInfoControl.getStoredValue(context, account);
    long month = 86400 * 7 * 4;
    boolean isExpired = (((new Date()).getTime()) - Long.parseLong(time)) / 1000 >= month;
    if(!isExpired) {
      byte[] pass;
      if(!TextUtils.isEmpty(account)) {
        AccountStore accountStore = new AccountStore(context);
        String encoded = accountStore.queryPassword(account);
        try {
          pass = Base64.decode(encoded);
          return new String(pass);
        } catch (Base64DecoderException e) {
          e.printStackTrace();
          return "";
        }
      }
      return "";
    }
    // The stored password is blanked but its old time is written back, so the row stays and keeps
    // reading as expired.
    new AccountStore(context).update(account, "", time);
    return "";
  }

  /**
   * 如果用户类型和姓名存在则保存登录成功的信息 userType,nickName
   *
   * @param context
   * @param userType
   * @param nickName
   */
  public static void saveLoginSuccessType(Context context, int userType, String nickName) {
    // Negative types are refused, so -1 in getLastLoginUserType always means no successful login
    // was saved.
    if(userType >= 0 && !TextUtils.isEmpty(nickName)) {
      PreferenceStore.putInt(context, "LoginSuccessFlag", userType);
      PreferenceStore.putString(context, "LastLoginNickname", nickName);
      BlackLog.showLogI("AccountInfoControl saveLoginSuccessUserType -> userType:" + userType + " nickName:" + nickName);
    }
  }
}
