/*
 * Routes the SDK's Google sign-in and Google Play billing calls through one shared instance. Each
 * login method first checks the web-login switch in GameConfig and, when it is on, hands the call
 * to WebLoginControl. Otherwise it checks that the Play services classes load and, except in
 * isLogin, that Play services are available, then delegates to GoogleSignInHelper. Billing methods
 * build a fresh helper per call, so no purchase state is kept here. init resends missed and
 * pending orders and registers a receiver that repeats those resends whenever a purchase update
 * broadcast arrives.
 */
package com.welnemex.sdk.core.thirdparty.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.google.billing.GPSkuDetailHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.GooglePlaySubsHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.InAppPurchaseHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Google Api Features Proxy
 * <p> Include Google sign-in and Google Play billing services
 */
public class GoogleApi extends SdkBase {

  public static final String TAG = "GoogleApi";
  /**
   * Created lazily by registerReceiver and kept for unRegisterReceiver; the same instance is
   * reused on every later registration.
   */
  private PurchaseReceiver purchaseReceiver;

  //<editor-fold desc="Singleton">
  private static GoogleApi instance;

  private GoogleApi() {
  }

  /**
   * Double-checked lazy creation: the first caller builds the instance and every later caller gets
   * that same object.
   */
  public static GoogleApi getInstance() {
    if (instance == null) {
      synchronized (GoogleApi.class) {
        if (instance == null) {
          instance = new GoogleApi();
        }
      }
    }
    return instance;
  }
  //</editor-fold>

  //<editor-fold desc="Login">

  /**
   * Start the Google login/authorization flow using `GoogleSignInAPI`
   *
   * @param context  Activity Context
   * @param callback The callback receiving the result.
   */
  public void startLogin(Activity context, ISDK.Callback<String> callback) {
    // When the web-login switch is on, the native path is skipped entirely and the web flow owns
    // the callback.
    if (GameConfig.getLoginGoogleWebControl()) {
      WebLoginControl.startLogin(context, "google", TAG, callback);
      return;
    }
    // If the Play services classes cannot be loaded, the call fails with
    // GOOGLE_SERVICES_CLASS_MISSING before any Google API is touched.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.GOOGLE_SERVICES_CLASS_MISSING);
      }
      return;
    }
    BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
    // Null arguments are only logged and no callback is invoked, so the caller receives no result
    // at all.
    if (context == null || callback == null) {
      BlackLog.showLogE(TAG, "startLogin() called with null arguments");
      return;
    }
    // checkPlayServices may already have shown a repair dialog or toast; the error callback still
    // fires at once, without waiting for the user's choice in that dialog.
    if (checkPlayServices(context)) {
      GoogleSignInHelper.getInstance().signIn(context, callback);
    } else {
      callback.onError(ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE);
    }
  }

  /**
   * A faster login/authorization flow using `GoogleSignInAPI`.
   *
   * @param context  Activity Context
   * @param callback The callback receiving the result.
   */
  public void quickLogin(Activity context, ISDK.Callback<String> callback) {
    if (GameConfig.getLoginGoogleWebControl()) {
      WebLoginControl.quickLogin(context, "google", callback);
      return;
    }
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.GOOGLE_SERVICES_CLASS_MISSING);
      }
      return;
    }
    BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
    if (context == null || callback == null) {
      BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
      return;
    }
    // Unlike startLogin, no sign-in UI is shown: the cached account's ID token is returned, or
    // GOOGLE_ACCOUNT_NOT_SIGNED_IN when no account is cached.
    if (checkPlayServices(context)) {
      GoogleSignInAccount signInAccount = GoogleSignInHelper.getInstance().getLastSignedInAccount(context);
      if (signInAccount != null) {
        callback.onSuccess(signInAccount.getIdToken());
      } else {
        callback.onError(ErrorCodes.GOOGLE_ACCOUNT_NOT_SIGNED_IN);
      }
    } else {
      callback.onError(ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE);
    }
  }

  /**
   * Override Activity {@link Activity#onActivityResult(int, int, Intent)}
   * <p> dispatch {@link Activity#onActivityResult(int, int, Intent)} processing
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwarded to GoogleSignInHelper on every call, even when the web-login switch is on.
    GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Logs the current user out of the Google Sign-in
   */
  public void logOut(Activity context) {
    if (GameConfig.getLoginGoogleWebControl()) {
      WebLoginControl.logOut(context, "google");
      return;
    }
    // Sign-out returns silently when the classes are missing or Play services are unavailable,
    // because there is no callback to report either case.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    BlackLog.showLogD(TAG, "signOut() ");
    if (checkPlayServices(context)) {
      GoogleSignInHelper.getInstance().signOut(context);
    }
  }

  /**
   * Whether the user signed in to Google through the SDK via the {@link #startLogin(Activity, ISDK.Callback)}
   */
  public boolean isLogin(Context context) {
    if (GameConfig.getLoginGoogleWebControl()) {
      return WebLoginControl.isLogin(context, "google");
    }
    // Unlike the other login methods, no Play services availability check is made before asking
    // GoogleSignInHelper.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return false;
    }
    boolean isSignedIn = GoogleSignInHelper.getInstance().isSignedIn(context);
    BlackLog.showLogD(TAG, "isLogin() " + isSignedIn);
    return isSignedIn;
  }
  //</editor-fold>

  //<editor-fold desc="Pay">

  /**
   * Gets the data for the In-App products
   */
  public void getInAppProducts(Context context, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
    // Same as getProducts with the sku type fixed to "inapp"; a new GPSkuDetailHelper is built for
    // each request.
    GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
    skuDetailHelper.loadJson(context, skuList, "inapp", callback);
  }

  /**
   * Get product information by loading from Google
   */
  public void getProducts(Context context, ArrayList<String> skuList, String skuType, ISDK.Callback<HashMap<String, String>> callback) {
    GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
    skuDetailHelper.loadJson(context, skuList, skuType, callback);
  }

  /**
   * Start an in-app purchase flow
   */
  public void startInAppBuy(Activity context, IabOrderInfo info, ISDK.Callback<String> callback) {
    // Each purchase gets its own InAppPurchaseHelper, which holds the billing client and callback
    // for that purchase only.
    new InAppPurchaseHelper().startPurchase(context, info, callback);
  }

  /**
   * Start a subscription replace flow
   */
  public void startSubChangeOrder(Activity context, IabOrderInfo info, String oldSku, ISDK.Callback<String> callback) {
    // oldSku names the subscription being replaced; like the other subscription calls, this uses a
    // new GooglePlaySubsHelper per call.
    new GooglePlaySubsHelper().changeSubscription(context, info, oldSku, callback);
  }

  /**
   * Start a subscription purchase flow
   */
  public void startSubsBuy(Activity context, IabOrderInfo info, ISDK.Callback<String> callback) {
    new GooglePlaySubsHelper().buy(context, info, callback);
  }
  //</editor-fold>

  //<editor-fold desc="Subscription Price Change">

  /**
   * Start communication and processing with Google Play to request a price change
   */
  public void startTipsSubPriceChange(Activity context, IabOrderInfo info, ISDK.Callback<String> callback) {
    new GooglePlaySubsHelper().changePrice(context, info, callback);
  }

  /**
   * Returns the developer payload of the purchase, or the Base64-decoded obfuscated profile id
   * when the developer payload is empty.
   */
  public String convertPurchasObfuscatedProfileIdOfToDeveloperPayload(Purchase purchase) {
    // The result is never null: a null purchase, two empty fields, or a decoding exception all
    // yield an empty string.
    if (purchase == null) {
      return "";
    }
    String developerPayload = purchase.getDeveloperPayload();
    // A non-empty developer payload always wins; the profile id from the account identifiers is
    // only a fallback.
    if (!TextUtils.isEmpty(developerPayload)) {
      return developerPayload;
    }
    // 转码
    try {
      AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
      if (identifiers != null) {
        String obfuscatedProfileId = identifiers.getObfuscatedProfileId();
        if (obfuscatedProfileId != null && !TextUtils.isEmpty(obfuscatedProfileId)) {
          // Reverses the encoding done in InAppPurchaseHelper.launchBillingFlow, which
          // Base64-encodes the SDK order id into the profile id, so a purchase with an empty
          // payload launched for order "A1" yields "A1"; the bytes become a String in the platform
          // default charset.
          String payloadOrderId = new String(Base64.decode(obfuscatedProfileId));
          BlackLog.showLogD(TAG, "convertPurchasObfuscatedProfileIdOfToDeveloperPayload -> obfuscatedProfileId:[" + obfuscatedProfileId + "] =>> payloadOrderId:[" + payloadOrderId + "]");
          return payloadOrderId;
        }
      }
    } catch (Exception exception) {
      // Any failure while reading or decoding is swallowed and falls through to the empty result.
      exception.printStackTrace();
    }
    return "";
  }

  //</editor-fold>

  //<editor-fold desc="Utils">

  /**
   * <p> If the detection passes, return the available status (true);
   * <p> If detection fails and is a reparable error, an error dialog is displayed and false is returned.
   * <p> Otherwise an error toast is displayed and false is returned.
   */
  private boolean checkPlayServices(Activity context) {
    // Missing Play services classes count as unavailable, and no dialog or toast is shown for
    // them.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return false;
    }
    int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    CustomLog.showLogI("Google PlayServices Available Code = " + availabilityCode);
    if (availabilityCode == ConnectionResult.SUCCESS) {
      return true;
    }
    // These three codes are cases the user can repair by installing, updating or enabling Play
    // services, so a repair dialog is offered; cancelling it shows the same toast as the
    // unrecoverable branch.
    if (ConnectionResult.SERVICE_MISSING == availabilityCode || ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == availabilityCode ||
        ConnectionResult.SERVICE_DISABLED == availabilityCode) {
      // 部分功能不可用, 但可以尝试修复, 通过弹出错误对话框
      Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, availabilityCode, ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE.getState(), new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          CustomLog.Toast(context, ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE.getState() + " : " + ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE.getMsg());
        }
      });
      // getErrorDialog can return null, in which case nothing is shown and the method still
      // reports unavailable.
      if (errorDialog != null) {
        errorDialog.show();
      }
    } else {
      // 部分功能不可用，且无法进行修复操作
      CustomLog.Toast(context, ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE.getState() + " : " + ErrorCodes.GOOGLE_PLAY_SERVICES_UNAVAILABLE.getMsg());
    }
    // Every non-success code returns false, whether or not a dialog was shown.
    return false;
  }

  /**
   * Prevent calls due to class loading failures and prevent compatibility issues
   */
  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    // Passes the given stack frame and a fixed set of Play services classes to the base check; a
    // NoClassDefFoundError or any exception during the check is logged and turned into false.
    try {
      return super.isClassRun(element,
          AdvertisingIdClient.class,
          SmsRetrieverClient.class,
          GoogleAuthUtil.class,
          GoogleApiAvailability.class,
          GoogleApiAvailabilityLight.class,
          DetectedActivity.class,
          PlaceReport.class,
          Task.class
      );
    } catch (NoClassDefFoundError exception) {
      BlackLog.showLogW(TAG, exception.toString());
    } catch (Exception exception) {
      BlackLog.showLogW(TAG, exception.toString());
    }
    return false;
  }
  //</editor-fold>

  //<editor-fold desc="BroadcastReceiver">
  public void registerReceiver(Context context) {
    if (context == null) {
      BlackLog.showLogE(TAG, "registerReceiver Context == null");
      return;
    }
    if (purchaseReceiver == null) {
      purchaseReceiver = new PurchaseReceiver();
    }
    // Listens for the Play Store's purchases-updated broadcast action.
    IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
    // Each call registers the kept receiver again with the given context; unRegisterReceiver
    // removes it.
    context.registerReceiver(purchaseReceiver, intentFilter);
    BlackLog.showLogI(TAG, "registerReceiver success !");
  }

  public void unRegisterReceiver(Context context) {
    if (context == null) {
      BlackLog.showLogE(TAG, "unRegisterReceiver Context == null");
      return;
    }
    // Skips unregistering when registerReceiver never created the receiver.
    if (purchaseReceiver!=null)
      context.unregisterReceiver(purchaseReceiver);
    BlackLog.showLogI(TAG, "unRegisterReceiver over !");
  }

  /**
   * 广播接收
   * <p> Resubmits missed and pending orders when Google Play reports updated purchases
   */
  class PurchaseReceiver extends BroadcastReceiver {
    /**
     * The intent is only logged: any broadcast on the registered action triggers both resends, the
     * same pair that init runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      BlackLog.showLogI(TAG, "PurchasesUpdatedReceiver onReceive intent -> " + (intent == null ? "Null" : intent.toString()));
      MissedOrderRemedialer.getInstance().resubmitOrder(context);
      RechargeControl.resendPendingOrders(context);
    }
  }
  //</editor-fold>

  public void init(Context context) {
    // super.init runs even when the Play services classes are missing; the resends and the
    // receiver registration only run when the classes load and context is non-null.
    super.init();
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    if (context != null) {
      // Missed orders are resubmitted before the receiver is registered, so outstanding orders are
      // handled once at startup and again on each later broadcast.
      MissedOrderRemedialer.getInstance().resubmitOrder(context);
      RechargeControl.resendPendingOrders(context);
      registerReceiver(context);
    }
  }
}
