/*
 * Wraps Facebook login and purchase logging behind the SDK's callbacks, with guards in front of
 * each entry point. When the game config routes Facebook login through WebLoginControl, login,
 * quick login, logout and isLogin hand off there and skip the Facebook SDK entirely. Otherwise
 * isClassRun, fed a frame of the current stack, decides whether the Facebook SDK can be used. When
 * it cannot, the method answers FACEBOOK_NOT_AVAILABLE or does nothing. Only then are null
 * arguments checked and the Facebook SDK called.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

/**
 * Facebook Api Features Proxy
 * <p> Facebook login (the credential is the access token) and the purchase event
 */
public class FacebookApi extends SdkBase {

  public static final String TAG = "FacebookApi";
  private static FacebookApi instance;
  /**
   * Created on the first native login and reused by every later one.
   */
  private CallbackManager callbackManager;

  private FacebookApi() {
  }

  public static FacebookApi getInstance() {
    if (instance == null) {
      synchronized (FacebookApi.class) {
        if (instance == null) {
          instance = new FacebookApi();
        }
      }
    }
    return instance;
  }

  public void startLogin(Activity activity, final ISDK.Callback<String> callback) {
    if (GameConfig.getLoginFacebookWebControl()) {
      WebLoginControl.startLogin(activity, "facebook", TAG, callback);
      return;
    }
    // Checked before the null checks, so an unavailable SDK is reported even without an activity,
    // and a null callback is tolerated.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.FACEBOOK_NOT_AVAILABLE);
      }
      return;
    }
    BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
    // From here on a missing argument ends the call with only a log; the callback is not answered.
    if (activity == null || callback == null) {
      BlackLog.showLogE(TAG, "startLogin() called with null arguments");
      return;
    }
    if (callbackManager == null) {
      callbackManager = CallbackManager.Factory.create();
    }
    // Registered on each call with this call's callback; success yields the access token string,
    // and a Facebook error yields its message.
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        callback.onSuccess(loginResult.getAccessToken().getToken());
      }

      @Override
      public void onCancel() {
        callback.onCancel();
      }

      @Override
      public void onError(FacebookException error) {
        callback.onError(new ErrorInfo(-1, error.getMessage()));
      }
    });
    // Only the public_profile read permission is asked.
    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
  }

  /**
   * Answers with the cached access token without any login screen.
   */
  public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
    if (GameConfig.getLoginFacebookWebControl()) {
      WebLoginControl.quickLogin(activity, "facebook", callback);
      return;
    }
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.FACEBOOK_NOT_AVAILABLE);
      }
      return;
    }
    BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
    if (activity == null || callback == null) {
      BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
      return;
    }
    // isLogin runs its own guards again; a missing or expired token is answered with TOKEN_EMPTY
    // instead of a login screen.
    if (isLogin(activity)) {
      callback.onSuccess(AccessToken.getCurrentAccessToken().getToken());
    } else {
      callback.onError(ErrorCodes.TOKEN_EMPTY);
    }
  }

  public void logOut(Activity activity) {
    if (GameConfig.getLoginFacebookWebControl()) {
      WebLoginControl.logOut(activity, "facebook");
      return;
    }
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    BlackLog.showLogD(TAG, "logOut() ");
    // Clears the Facebook SDK's current login, after which isLogin returns false.
    LoginManager.getInstance().logOut();
  }

  /**
   * Whether a valid Facebook access token is held
   */
  public boolean isLogin(Context context) {
    if (GameConfig.getLoginFacebookWebControl()) {
      return WebLoginControl.isLogin(context, "facebook");
    }
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return false;
    }
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // An expired token counts as not logged in.
    return accessToken != null && !accessToken.isExpired();
  }

  /**
   * Logs a purchase made in the SDK to Facebook app events
   */
  public void eventsLogger_PAY_IN_SDK(Context context, double amount, Currency currency, Bundle params) {
    // There is no web-control branch here: purchases are logged only through the Facebook SDK.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    BlackLog.showLogD(TAG, "eventsLogger_PAY_IN_SDK() amount:" + amount + " currency:" + currency);
    // BigDecimal.valueOf goes through Double.toString, so 0.99 is logged as 0.99 rather than its
    // long binary expansion.
    AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(amount), currency, params);
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      // The classes passed in are ignored; LoginManager and AppEventsLogger are checked instead.
      // When the Facebook library is absent, touching them throws NoClassDefFoundError, which is
      // caught and read as unavailable.
      return super.isClassRun(element, LoginManager.class, AppEventsLogger.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
