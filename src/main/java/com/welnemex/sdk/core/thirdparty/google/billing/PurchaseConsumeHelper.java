/*
 * Turns Play purchases into pending-order records and server requests, and consumes their tokens
 * through the client owned by MissedOrderRemedialer. insertInappOrder handles one-time products
 * and buildSubsPayResult handles products starting with "sub_". Each records a pending order with
 * LoginRecorder and returns a PurchaseRequest, or null when it skips the purchase.
 * submitInappOrder and submitSubsOrder pass that request to RechargeControl.notifyOrderAndConsume,
 * which asks for consumption through purchaseConsume. consumeTokenAsync resumes any given
 * ThreadResumer once the consume responds, or at once when the client is not ready.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LoginRecorder;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseConsumeHelper {
    private static final String tag = "GPPurchaseConsumeHelper";

    /**
     * A null purchase returns before consuming, so the signaler is not resumed in that case.
     */
    private static void consumeAndResume(Purchase purchase, RechargeControl.ThreadResumer signaler) {
        if (purchase == null)
            return;
        // consume yourself
        consumeTokenAsync(purchase.getPurchaseToken(), signaler);
    }

    // submit callback
    public static void submitSubsOrder(Activity act, final Purchase purchase, IabOrderInfo orderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        // The request passed on is null whenever buildSubsPayResult skips the purchase, for
        // example when the subscription state has not changed.
        RechargeControl.notifyOrderAndConsume(act, buildSubsPayResult(act, purchase, orderInfo, null), orderInfo, new RechargeControl.PurchaseListener() {
            @Override
            public void onFail(ErrorInfo error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
                if (callback != null)
                    callback.onSuccess(orderInfo);
            }

            @Override
            public void purchaseConsume(final RechargeControl.ThreadResumer signaler) {
                consumeAndResume(purchase, signaler);
            }
        });
    }

    // 主动消耗一次商品
    public static void consumePurchase(Purchase purchase) {
        // Nothing is notified when the consume finishes.
        if (purchase == null) {return;}
        // consume yourself
        consumeToken(purchase.getPurchaseToken());
    }

    public static void submitInappOrder(Activity act, final Purchase purchase, IabOrderInfo orderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        // The request is null when insertInappOrder skips the purchase, for example a "sub_"
        // product, or one with no payload order id and no usable order info.
        RechargeControl.notifyOrderAndConsume(act, insertInappOrder(act, purchase, orderInfo, null), orderInfo, new RechargeControl.PurchaseListener() {
            @Override
            public void onFail(ErrorInfo error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
                if (callback != null)
                    callback.onSuccess(orderInfo);
            }

            @Override
            public void purchaseConsume(final RechargeControl.ThreadResumer signaler) {
                consumeAndResume(purchase, signaler);
            }
        });
    }

    public static void consumeToken(String purchaseToken) {
        consumeTokenAsync(purchaseToken, null);
    }

    // 主动消耗商品
    private static void consumeTokenAsync(String purchaseToken, final RechargeControl.ThreadResumer signaler) {
        // The client may be null before MissedOrderRemedialer has set one up.
        BillingClient billingClient = MissedOrderRemedialer.getInstance().getBillingClient();
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        // When the client is not ready the token is left unconsumed. The signaler is still
        // resumed, so a waiting caller continues.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The signaler is resumed whatever the response code is, so a failed consume
                    // cannot be told apart from a successful one here.
                    if (signaler != null)
                        signaler.resume();
                }
            });
        } else {
            if (signaler != null)
                signaler.resume();
        }
    }

    public static void launchNewOrder(Activity act, Purchase purchase, final IabOrderInfo iabOrder, final ISDK.Callback<IabOrderInfo> callback) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDBAndConsumed is called");
        // The record is stored first, so the resend on the next line can pick it up; the returned
        // request is not used.
        insertInappOrder(act, purchase, iabOrder, null);

        RechargeControl.resendPendingOrders(act);

        // Success is reported from the resume, after the consume answers or at once when the
        // client is not ready. With a null purchase the callback is never called.
        consumeAndResume(purchase,
                new RechargeControl.ThreadResumer() {
                    @Override
                    public void resume() {
                        if (callback != null)
                            callback.onSuccess(iabOrder);
                    }
                });
    }
    
    public static void insertOrder(Context context, Purchase purchase, UnlockDatabase database)
    {
        // Passing no order info means a purchase without a payload order id returns null and
        // stores nothing.
        insertInappOrder(context, purchase, null, database);
    }
    
    private static PurchaseRequest insertInappOrder(Context context, Purchase purchase, IabOrderInfo orderInfo, UnlockDatabase database) {
        BlackLog.showLogD("insertOrderToDB is called");
        if (purchase == null)
            return null;

        // Products starting with "sub_" are left to buildSubsPayResult.
        if (purchase.getSku().startsWith("sub_"))
            return null;

        BlackLog.showLogD("insertOrderToDB purchase -> " + purchase.toString());

        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String payloadOrderId = GoogleApi.getInstance().
                convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
        PurchaseRequest purchaseRequest;

        // With no payload order id, the SDK order id from orderInfo is used. This happens only
        // when the Google order id is empty and both the product id and the SDK order id are set.
        // For example, if Google's order id is empty, the product is "gem" and the order info has
        // "123", a pending record for "123" is saved and a request is built. If a Google order id
        // exists, nothing is recorded.
        if (TextUtils.isEmpty(payloadOrderId)) { // 基存在数据丢失问题，直接取orderInfo存入
            if (orderInfo == null)
                return null;

            String newSdkOrderId = orderInfo.getOrderId();
            if (TextUtils.isEmpty(googleOrderId) &&
                    !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(newSdkOrderId)) {
                String pendingContent = "G-OrderId = "+googleOrderId+" G-ProductId = "+productId;
                
                LoginRecorder.savePendingOrder(context, newSdkOrderId, pendingContent, "google");
                BlackLog.showLogD("insertOrderToDB orderContent -> " + pendingContent);
                purchaseRequest = new PurchaseRequest(context,
                                                               newSdkOrderId,
                                                               originalJson,
                                                               signature,
                                                               "google");
                BlackLog.showLogD("insertOrderToDB iabPayResultRequest -> " + purchaseRequest);
            } else {

                // No pending record is saved on this path, and the caller receives null.
                purchaseRequest = null;
            }
        } else {
            // With a payload order id, the pending record is always saved, and a database row is
            // added only if that order id is not stored yet.
            String pendingContent = "G-OrderId = "+googleOrderId+" G-ProductId = "+productId;
            LoginRecorder.savePendingOrder(context, payloadOrderId, pendingContent, "google");
            BlackLog.showLogD("insertOrderToDB orderContent -> " + pendingContent);
            
            if (database == null)
            {
                database = new UnlockDatabase(context);
            }
            purchaseRequest = new PurchaseRequest(context,
                                                           payloadOrderId,
                                                           originalJson,
                                                           signature,
                                                           "google");
            // The existence check keeps one row per payload order id. A failed insert is reported
            // to the server with a fixed error code instead of being thrown.
            if (!database.hasOrder(payloadOrderId)) {
                BlackLog.showLogD("insertOrderToDB order = "+payloadOrderId
						+" is missed, so notify OffOrder To SDK Server");
                try {
                    database.insertPayResult(purchaseRequest);
                }catch (Exception e) {
                    RechargeControl.notifyServerFailure(context, purchaseRequest, -6006, "DB InsertNewPayResult Exception");
                }
            } else {
                BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> "+
                        payloadOrderId + " -> 直接生成。");
            }
        }
        return purchaseRequest;
    }


    /**
     * Mirrors insertInappOrder for "sub_" products, with two differences: the SDK order id
     * replaces a missing payload order id, and a request is built only when SubsResultDb reports a
     * state change. The new state is not saved here; querySubsPurchases saves it after a
     * successful send.
     */
    static PurchaseRequest buildSubsPayResult(Context context, Purchase purchase, IabOrderInfo orderInfo, SubsResultDb database) {
        BlackLog.showLogD("buildSubsPayResultRequest is called");
        if (purchase == null) {
            return null;
        }

        if (!purchase.getSku().startsWith("sub_")) {
            return null;
        }

        BlackLog.showLogD("buildGoogleSubsPayResultRequest purchase -> " + purchase.toString());

        String payloadOrderId = GoogleApi.getInstance().
                convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);

        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(payloadOrderId)) { // 基存在数据丢失问题，直接取orderInfo存入
            if (orderInfo == null)
                return null;

            String newSdkOrderId = orderInfo.getOrderId();
            if (TextUtils.isEmpty(googleOrderId) &&
                    !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(newSdkOrderId)) {
                BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId is missed, so notify with newSdkOrderId -> " + newSdkOrderId);
                // From here on, the SDK order id stands in for the payload order id, for both the
                // pending record and the request.
                payloadOrderId = newSdkOrderId;
            }
        } else {
            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId = " + payloadOrderId);
        }

        // If no order id could be found, no database is opened and null is returned.
        if (!TextUtils.isEmpty(payloadOrderId)) {
            if (database == null) {
                database = new SubsResultDb(context);
            }
            // 判断订单状态是否真正改变，状态不改变跳过处理
            boolean isStateChangeOrder = database.needsUpdate(purchase);
            if (isStateChangeOrder) {
                String pendingContent = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
                LoginRecorder.savePendingOrder(context, payloadOrderId, pendingContent, "google");
                BlackLog.showLogD("buildGoogleSubsPayResultRequest orderContent -> " + pendingContent);

                PurchaseRequest purchaseRequest = new PurchaseRequest(context,
                                                                               payloadOrderId,
                                                                               originalJson,
                                                                               signature,
                                                                               "google");
                return purchaseRequest;
            } else {
                BlackLog.showLogD("buildGoogleSubsPayResultRequest isStateChangeOrder -> " +
                        "orderId:" + googleOrderId + " payloadOrderId:" + payloadOrderId);
            }
        }
        // Reached when no order id was found or the subscription state is unchanged.
        return null;
    }
}
