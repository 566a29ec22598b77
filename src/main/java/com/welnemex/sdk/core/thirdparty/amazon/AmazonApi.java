/*
 * Connects the game SDK to the Amazon login and in-app purchase libraries through one shared
 * instance. Each entry point first checks that an Amazon API key is configured and that the needed
 * Amazon classes load. Login calls then go either to the web login control or to the Amazon auth
 * helper. Purchases go to a new InAppPurchaseHelper. The order helpers use the getter and setter
 * here to cache one SDK order id in preferences, keyed by Amazon user, game user and product, so a
 * later Amazon receipt can be matched back to its SDK order.
 */
package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.ResponseReceiver;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.auth.AmazonAuthHelper;
import com.welnemex.sdk.core.thirdparty.amazon.iap.AmazonBillingClient;
import com.welnemex.sdk.core.thirdparty.amazon.iap.InAppPurchaseHelper;
import com.welnemex.sdk.core.thirdparty.amazon.iap.ProductQuery;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseRegistry;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class AmazonApi extends SdkBase{

    private static final String TAG = "AmazonApi";
    /**
     * Created once by getInstance and shared by every caller, including the purchase and order
     * helpers that reach the order-id cache through it.
     */
    private static AmazonApi instance;

    private AmazonApi() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one.
     */
    public static AmazonApi getInstance() {
        if (instance == null) {
            synchronized (AmazonApi.class) {
                if (instance == null) {
                    instance = new AmazonApi();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the SDK order id cached for this Amazon user, game user and product, or "" when none
     * was saved; callers treat an empty result as no known order.
     */
    public String getCachedSdkOrderIdOfSkuFromCurrentUserId(Context context, String amazonUserId, IabOrderInfo orderInfo) {
        String key = buildUnsentOrderKey(amazonUserId, orderInfo.getUserId(), orderInfo.getProductId());
        return PreferenceStore.getString(context, key, "");
    }

    /**
     * Example: Amazon user "amz1", user "42" and product "gem_100" give
     * "Sdk_Unsent_Order#amz1#42#gem_100", so the same product bought under another account uses a
     * different key.
     */
    private String buildUnsentOrderKey(String amazonUserId, String userId, String productId) {
        return String.format("Sdk_Unsent_Order#%s#%s#%s", amazonUserId, userId, productId);
    }

    /**
     * Base init runs first, then two gates. Without the auth classes or API key, nothing more
     * happens. Without the IAP receiver class, only the sandbox flag is logged, and the response
     * registry, billing client and pending-order resend are skipped.
     */
    public void init(Context context) {
        super.init(false);
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) return;

        CustomLog.showLogE(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);

        if(!isPayClassRun(Thread.currentThread().getStackTrace()[2])) return;

        ResponseRegistry.getInstance().init(context);
        AmazonBillingClient.getInstance().init(context);
        RechargeControl.resendPendingOrders(context);
    }

    public void logOut(Context context) {
        // With web login switched on, the Amazon auth client is bypassed, so no class check is
        // made on this path.
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.logOut(context, "amazon");
        } else {
            if (!isClassRun(Thread.currentThread().getStackTrace()[2])) return;

            BlackLog.showLogD(TAG, "logOut()");
            AmazonAuthHelper.getInstance().logOut(context);
        }
    }

    public void onCreate(Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) return;

        BlackLog.showLogD(TAG, "onCreate()");
        AmazonAuthHelper.getInstance().onCreate(activity);
    }

    public void onResume() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) return;

        BlackLog.showLogD(TAG, "onResume()");
        AmazonAuthHelper.getInstance().onResume();
    }

    public void quickLogin(final Activity activity, final ISDK.Callback<String> callback) {
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.quickLogin(activity, "amazon", callback);
        } else {
            // A missing API key or Amazon library still gives the caller an answer,
            // SDK_NOT_INTEGRATED, instead of silence.
            if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
                if (callback != null) {
                    callback.onError(ErrorCodes.SDK_NOT_INTEGRATED);
                }
                return;
            }

            BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
            // Null arguments are only logged; no callback fires, so callers must pass both.
            if (activity == null || callback == null) {
                BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
            } else {
                AmazonAuthHelper.getInstance().quickLogin(activity, callback);
            }
        }
    }

    /**
     * Writes the order id under the same key the getter reads. An empty order id stores nothing
     * and returns false, which leaves any earlier value in place.
     */
    public boolean saveCachedSdkOrderIdOfSkuFromCurrentUserId(Context context, String amazonUserId, IabOrderInfo orderInfo) {
        String key = buildUnsentOrderKey(amazonUserId, orderInfo.getUserId(), orderInfo.getProductId());
        String value = orderInfo.getOrderId();
        if (!TextUtils.isEmpty(value)) {
            PreferenceStore.putString(context, key, value);
            return true;
        }
        return false;
    }

    /**
     * Purchases also need the IAP receiver class, hence isPayClassRun rather than the plain login
     * check.
     */
    public void startInAppBuy(Activity activity, IabOrderInfo orderInfo, final ISDK.Callback<String> listener) {
        if(!isPayClassRun(Thread.currentThread().getStackTrace()[2])) {
            if(listener != null) listener.onError(ErrorCodes.SDK_NOT_INTEGRATED);
            return;
        }
        // A fresh helper per purchase keeps that purchase's activity, order and callback separate
        // from any other purchase.
        InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper();
        inAppPurchaseHelper.startPurchase(activity, orderInfo, listener);
    }

    public void startLogin(Activity activity, final ISDK.Callback<String> callback) {
        if (GameConfig.getLoginAmazonWebControl()) {
            WebLoginControl.startLogin(activity, "amazon", TAG, callback);
        } else {
            if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
                if (callback != null) {
                    callback.onError(ErrorCodes.SDK_NOT_INTEGRATED);
                }
                return;
            }

            BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
            if (activity == null || callback == null) {
                BlackLog.showLogE(TAG, "startLogin() called with null arguments");
            } else {
                AmazonAuthHelper.getInstance().startLogin(activity, callback);
            }
        }
    }

    /**
     * Runs without the class gate that login and purchase use; each request gets its own
     * ProductQuery.
     */
    public void queryInAppProducts(Activity activity, ArrayList<String> products, ISDK.Callback<HashMap<String, String>> callback) {
        ProductQuery productQuery = new ProductQuery();
        productQuery.queryProducts(activity, products, callback);
    }

    /**
     * Shared gate for Amazon calls. An empty API key fails at once and logs the caller's method
     * name. Otherwise the base check gets the auth WorkflowActivity class plus at most the first
     * extra class. Referencing an absent Amazon class throws NoClassDefFoundError, which is caught
     * so the result is false instead of a crash.
     */
    @Override
    public boolean isClassRun(StackTraceElement element, Class... classes) {
        try {
            if(TextUtils.isEmpty(GameConfig.getAmazonApiKey())){
                BlackLog.showLogE(TAG, "isClassRun -> AmazonApi.getInstance()." + element.getMethodName() + "()");
                return false;
            }
            if(classes != null && classes.length >0 && classes[0] != null) {
                return super.isClassRun(element, WorkflowActivity.class, classes[0]);
            } else {
                return super.isClassRun(element, WorkflowActivity.class);
            }
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    /**
     * Adds the IAP ResponseReceiver class to the check, so payment paths need both the auth and
     * IAP libraries present.
     */
    public boolean isPayClassRun(StackTraceElement element) {
        try {
            return isClassRun(element, ResponseReceiver.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

}
