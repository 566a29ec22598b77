/*
 * Starts Google Play subscription flows and turns their outcomes into calls on one caller-supplied
 * callback. Each public entry point (buy, changeSubscription, changePrice) stores the order type,
 * order info and callback in fields, then calls connectBilling, which builds a new BillingClient
 * and starts its connection. When setup succeeds, the stored order type picks the next step: an
 * ownership check that leads to launchPurchase, a subscription replacement, or a price-change
 * confirmation. Each of these first loads SkuDetails for the requested product. Final purchase
 * results arrive in the client's PurchasesUpdatedListener, and every outcome ends in
 * notifySuccess, notifyError or notifyCancel, which post to the UI thread.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaySubsHelper {
    private final String TAG = "GPSubsHelper";

    /**
     * These values are compared with String equality in the switch in onBillingSetupFinished, so
     * each public entry point must store one of these exact constants.
     */
    private final String ORDER_TYPE_BUY = "buy_order";
    private final String ORDER_TYPE_CHANGE_PRICE = "change_price";
    private final String ORDER_TYPE_CHANGE = "change_order";

    /**
     * Product type passed both to queryPurchases and to the SkuDetails lookups.
     */
    private final String SUBS_TYPE = "subs";

    /**
     * Shared state for a single operation: a second entry-point call made before the first
     * finishes overwrites these fields. The first operation's pending callbacks would then read
     * the new order info and report to the new callback.
     */
    private BillingClient billingClient;
    private IabOrderInfo payInfo;
    private ISDK.Callback<String> payCallback;

    /**
     * Written by the entry point and read only once billing setup reports OK.
     */
    private String orderType;
    /**
     * Set only by changeSubscription and read by replaceSubscription when building the replacement
     * flow.
     */
    private String oldSku;

    /**
     * Runs after setup for a buy. It scans the subscriptions Play already knows the user owns for
     * the requested product before it opens a new purchase.
     */
    private void manageSubscription(final Activity activity) {
        if (billingClient == null) {
            notifyError(activity, ErrorCodes.BILLING_CLIENT_NULL);
            return;
        }
        // In this version of the billing library, queryPurchases returns its result synchronously.
        // A non-OK code skips the scan and goes straight to launchPurchase.
        Purchase.PurchasesResult subsResult = billingClient.queryPurchases(SUBS_TYPE);
        BlackLog.showLogD(TAG, "PurchasesResult -> ResponseCode : " + subsResult.getResponseCode());
        if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchasesList = subsResult.getPurchasesList();
            if (purchasesList != null) {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList : " + purchasesList.size());
                for (Purchase p : purchasesList) {
                    BlackLog.showLogD(TAG ,"purchase : " +p.toString() + " iabPayData.productId:" +  payInfo.getProductId());
                    // Matching is exact String equality between the purchase SKU and the requested
                    // product id.
                    if (p.getSku().equals(payInfo.getProductId())) {
                        notifyError(activity, ErrorCodes.SUBS_ALREADY_OWNED);
                        // An auto-renewing subscription keeps scanning; otherwise open the store's subscription page
                        if (!p.isAutoRenewing()) {
                            AppNavigator.openUrl(activity, "https://play.google.com/store/account/subscriptions?sku=" + payInfo.getProductId() + "&package=" + activity.getPackageName());
                            return;
                        }
                    }
                }
            } else {
                BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList = null");
            }
        }
        // Reached on a non-OK query, a null list, no matching SKU, or when every match is
        // auto-renewing.
        launchPurchase(activity);
    }

    /**
     * Replaces billingClient with a new client. The listener built here receives the final result
     * of any flow launched on this client, and enablePendingPurchases is required before the
     * builder will build.
     */
    private void connectBilling(final Activity act){
        billingClient = BillingClient.newBuilder(act).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                BlackLog.showLogD(TAG, "onPurchasesUpdated -> responseCode:" + responseCode);
                // Null entries are skipped. Only purchases whose SKU equals the stored product id
                // are submitted, and any other purchases in the list are ignored.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {

                        if (purchase == null) {
                            continue;
                        }
                        BlackLog.showLogD(TAG,"purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
                        if (payInfo.getProductId().equals(purchase.getSku())) {
                            // Hands the Play purchase and order info to PurchaseConsumeHelper. Its
                            // cancel, error and success outcomes map one-to-one onto the caller's
                            // callback.
                            PurchaseConsumeHelper.submitSubsOrder(act, purchase, payInfo, new ISDK.Callback<IabOrderInfo>() {
                                @Override
                                public void onCancel() {
                                    notifyCancel(act);
                                }

                                @Override
                                public void onError(ErrorInfo info) {
                                    notifyError(act, info);
                                }

                                @Override
                                public void onSuccess(IabOrderInfo info) {
                                    notifySuccess(act);
                                }
                            });
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    BlackLog.showLogE(TAG,"buyInapp purchases ITEM_NOT_OWNED");
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    BlackLog.showLogD(TAG, "ITEM_ALREADY_OWNED productId -> " + payInfo.getProductId());
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    BlackLog.showLogE(TAG, "Requested product is not available for purchases");
                    notifyError(act, new ErrorInfo(responseCode, "Requested product is not available for purchases"));
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    notifyCancel(act);
                } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    BlackLog.showLogE(TAG, "buyInapp DEVELOPER_ERROR");
                    notifyError(act, new ErrorInfo(responseCode, "buyInapp purchases DEVELOPER_ERROR"));
                } else {
                    BlackLog.showLogE(TAG,"buyInapp purchases fail");
                    notifyError(act, new ErrorInfo(responseCode, "buyInapp purchases fail"));
                }
            }
        }).build();

        // The connection is asynchronous, so the operation chosen by orderType starts only inside
        // onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged here. The next entry-point call builds and connects
                // a fresh client.
                BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);

                    // orderType is always set before connectBilling runs, because each of the
                    // three public methods assigns it first. A value outside the three constants
                    // does nothing.
                    switch (orderType){
                        case ORDER_TYPE_BUY:
                            manageSubscription(act);
                            break;
                        case ORDER_TYPE_CHANGE:
                            replaceSubscription(act);
                            break;
                        case ORDER_TYPE_CHANGE_PRICE:
                            launchPriceChange(act);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A setup failure is reported with the library's response code, and no
                    // purchase step is started.
                    BlackLog.showLogE(TAG ,"startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    notifyError(act, new ErrorInfo(billingResponseCode, "buyInapp billing setup fail"));
                }
            }
        });
    }

    /**
     * Asks the user to confirm a new price for payData's subscription product. The result reaches
     * the callback through launchPriceChange.
     */
    public void changePrice(final Activity activity, IabOrderInfo payData, ISDK.Callback<String> callback){
        this.orderType = ORDER_TYPE_CHANGE_PRICE;
        this.payInfo = payData;
        this.payCallback = callback;

        connectBilling(activity);
    }

    /**
     * Entry point for a new subscription purchase: after setup, manageSubscription checks
     * ownership and then launchPurchase opens the Play flow.
     */
    public void buy(final Activity activity, IabOrderInfo payData, ISDK.Callback<String> callback) {
        this.orderType = ORDER_TYPE_BUY;
        this.payInfo = payData;
        this.payCallback = callback;

        connectBilling(activity);
    }

    /**
     * Replaces the owned subscription oldSku with payData's product. The actual flow is built in
     * replaceSubscription once billing is connected.
     */
    public void changeSubscription(final Activity activity, IabOrderInfo payData, String oldSku, ISDK.Callback<String> callback){
        this.orderType = ORDER_TYPE_CHANGE;
        this.payInfo = payData;
        this.payCallback = callback;
        this.oldSku = oldSku;

        connectBilling(activity);
    }

    /**
     * An OK code from launchBillingFlow only means the Play purchase screen opened. Whether the
     * user paid arrives later through onPurchasesUpdated on the same client.
     */
    void launchPurchase(final Activity act){
        BlackLog.showLogD(TAG, "launchOrder -> skuId:" + payInfo.getProductId() + " order:" + payInfo.getOrderId());
        final String developerPayload = payInfo.getOrderId();

        GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
        skuDetailHelper.loadSkuDetails(act, new String[]{payInfo.getProductId()}, SUBS_TYPE, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo info) {
                notifyError(act, info);
            }

            @Override
            public void onSuccess(HashMap<String, SkuDetails> skuDetailsMap) {
                // The map is keyed by product id. A null or empty map is reported with state 0,
                // and so is a map that lacks the requested product.
                if(skuDetailsMap != null && skuDetailsMap.size() > 0) {
                    SkuDetails details = skuDetailsMap.get(payInfo.getProductId());

                    if(details == null){
                        notifyError(act, new ErrorInfo(0 ,"launch billing change flow failed. SkuDetail == null"));
                        return;
                    }

                    // Both ids are Base64 of the String's bytes in the platform default charset. A
                    // null user id or order id throws a NullPointerException inside this callback.
                    BillingFlowParams flowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(details)
                            .setObfuscatedAccountId(Base64.encode(UserInfo.getInstance().getUserId().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(developerPayload.getBytes()))
                            .build();
                    if(billingClient != null) {
                        int resultResponseCode = billingClient.launchBillingFlow(act, flowParams).getResponseCode();
                        BlackLog.showLogD(TAG, "launchOrder -> launchBillingFlow:" + resultResponseCode);
                        // For example, BILLING_UNAVAILABLE at launch is reported as an error right
                        // away, and no purchase result will follow.
                        if (resultResponseCode != BillingClient.BillingResponseCode.OK)
                            notifyError(act, new ErrorInfo(resultResponseCode, "buyInapp launch billing flow fail"));
                    }
                }else {
                    notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
        });
    }

    /**
     * Uses DEFERRED proration, so the new product takes effect when the current period of the old
     * subscription ends. The old subscription is identified by oldSku and the token returned by
     * findPurchaseToken.
     */
    public void replaceSubscription(final Activity act) {
        GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
        skuDetailHelper.loadSkuDetails(act, new String[]{payInfo.getProductId()}, SUBS_TYPE, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo info) {
                notifyError(act, info);
            }

            @Override
            public void onSuccess(HashMap<String, SkuDetails> skuDetailsMap) {
                if(skuDetailsMap != null && skuDetailsMap.size() > 0) {
                    SkuDetails skuDetails = skuDetailsMap.get(payInfo.getProductId());

                    if(skuDetails == null){
                        notifyError(act, new ErrorInfo(0 ,"launch billing change flow failed. SkuDetail == null"));
                        return;
                    }

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                            .setOldSku(oldSku, findPurchaseToken(oldSku))
                            .setObfuscatedAccountId(Base64.encode(UserInfo.getInstance().getUserId().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(payInfo.getOrderId().getBytes()))
                            .build();
                    if (billingClient != null) {
                        BillingResult result = billingClient.launchBillingFlow(act, flowParams);
                        int resultResponseCode = result.getResponseCode();
                        BlackLog.showLogD(TAG,"launchBillingFlow -> responseCode : " + resultResponseCode);
                        // Unlike launchPurchase, a USER_CANCELED code at launch is reported as a
                        // cancellation, and every other non-OK code is reported as an error.
                        if(resultResponseCode != BillingClient.BillingResponseCode.OK){
                            if(resultResponseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                                notifyCancel(act);
                            }else{
                                notifyError(act, new ErrorInfo(resultResponseCode, "launch billing change flow failed"));
                            }
                        }
                    }
                }else {
                    notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
        });
    }

    /**
     * Play replaces a subscription by the token of its owned purchase; "" when oldSku is not owned.
     */
    private String findPurchaseToken(String sku) {
        // Reads the same synchronous owned-subscriptions list as manageSubscription. The first
        // purchase with an exactly equal SKU supplies the token.
        List<Purchase> purchases = billingClient.queryPurchases(SUBS_TYPE).getPurchasesList();
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals(sku)) {
                    return p.getPurchaseToken();
                }
            }
        }
        return "";
    }

    /**
     * Opens Play's price-change confirmation for payInfo's product. The listener maps OK to
     * success, USER_CANCELED to cancel and any other code to an error carrying that code.
     */
    public void launchPriceChange(final Activity act){
        GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
        skuDetailHelper.loadSkuDetails(act, new String[]{payInfo.getProductId()}, SUBS_TYPE, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo info) {
                notifyError(act, info);
            }

            @Override
            public void onSuccess(HashMap<String, SkuDetails> skuDetailsMap) {
                if(skuDetailsMap != null && skuDetailsMap.size() > 0) {
                    SkuDetails skuDetails = skuDetailsMap.get(payInfo.getProductId());
                    BlackLog.showLogI(TAG, "productId -> " + payInfo.getProductId() + " skuDetails ->" + (skuDetails == null ? "Null" : skuDetails.toString()));
                    PriceChangeFlowParams params = PriceChangeFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchPriceChangeConfirmationFlow(act, params, new PriceChangeConfirmationListener() {
                        @Override
                        public void onPriceChangeConfirmationResult(BillingResult billingResult) {
                            int resultResponseCode = billingResult.getResponseCode();
                            if(resultResponseCode == BillingClient.BillingResponseCode.OK){
                                notifySuccess(act);
                            }else if (resultResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                notifyCancel(act);
                            }else {
                                notifyError(act, new ErrorInfo(resultResponseCode, "tips price change failed"));
                            }
                        }
                    });
                }else {
                    // Only a null or empty map reaches this branch. A map that lacks the product
                    // id still continues into the price-change flow.
                    notifyError(act, new ErrorInfo(0, "HashMap<String, SkuDetails> == null || .size() <= 0"));
                }
            }
        });
    }
    /**
     * Builds the success payload on the UI thread. With payInfo present it holds pay_type "google"
     * plus the trade number, extra data, Play product id and goods id; otherwise it holds only
     * pay_type.
     */
    void notifySuccess(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + (payInfo != null ? payInfo.getProductId() : ""));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (payCallback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("pay_type", "google");
                        if (payInfo != null) {
                            result.put("cp_trade_sn", payInfo.getCpTradeSn());
                            result.put("ext_data", payInfo.getExtData());
                            result.put("third_goods_id", payInfo.getProductId());
                            result.put("goods_id", payInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Delivered even if a put threw JSONException, in which case the payload holds
                    // only the fields written before the failure.
                    payCallback.onSuccess(result.toString());
                }
            }
        });
    }

    /**
     * A null error is dropped entirely. A non-null one is passed to ErrorReporter even when no
     * callback is set.
     */
    void notifyError(final Activity act, final ErrorInfo error) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                    if (payCallback != null) {
                        payCallback.onError(error);
                    }
                    ErrorReporter.report(act, error);
                }
            }
        });
    }

    /**
     * Cancellations go only to the callback and, unlike errors, are not passed to ErrorReporter.
     */
    void notifyCancel(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        });
    }
}
