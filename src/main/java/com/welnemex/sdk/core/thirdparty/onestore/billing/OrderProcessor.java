/*
 * Turns ONE store purchase records into server purchase requests, keeps them in the local OneStore
 * result DB for later resending, and consumes purchases through the client owned by
 * MissedOrderRemedialer. handleNewOrder hands a fresh purchase to
 * RechargeControl.notifyOrderAndConsume, which calls back into purchaseConsume when it wants the
 * item consumed. resubmitNewOrder records the purchase, resends pending orders and then consumes,
 * while insertMissedOrder serves the recovery path with no game-side order info. consumeFromJson
 * and consumePurchaseSilently consume with no listener. Every path that records a purchase goes
 * through insertOrderToDB, which takes the developer payload as the game order id and falls back
 * to the order id from IabOrderInfo.
 */
package com.welnemex.sdk.core.thirdparty.onestore.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.welnemex.sdk.core.control.LoginRecorder;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.request.PaymentRequests;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;

/**
 * 订单处理器
 */
public class OrderProcessor {

    /**
     * 根据OneStore的规则消耗一个未被消耗的商品
     * @param purchaseData 要消耗的商品
     * @param consumeListener 消耗结果回调
     */
    private static void consumePurchase(PurchaseData purchaseData, final RechargeControl.ThreadResumer consumeListener) {
        // When the purchase, the client, the builder or the params is missing, control falls to
        // the end and the listener is resumed at once, so a caller waiting on it is never left
        // blocked.
        if (purchaseData != null) {
            PurchaseClient purchaseClient = MissedOrderRemedialer.getInstance().getPurchaseClient();
            if (purchaseClient != null) {
                ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseData(purchaseData);
                if (builder != null) {
                    ConsumeParams consumeParams = builder.build();
                    if (consumeParams != null) {
                        purchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
                            @Override
                            public void onConsumeResponse(IapResult iapResult, PurchaseData data) {
                                // The listener is resumed whatever iapResult reports, so a failed
                                // consume reaches the caller the same way as a successful one.
                                if (consumeListener != null) {
                                    consumeListener.resume();
                                }
                            }
                        });
                        // Returning here keeps the listener from also being resumed by the
                        // synchronous fallback below; on this path it is resumed once, from the
                        // async callback.
                        return;
                    }
                }
            }
        }
        if (consumeListener != null) {
            consumeListener.resume();
        }
    }

    public static void consumeFromJson(String json, String signature) {
        try {
            // The JSON and signature are parsed into a PurchaseData; on a JSONException the trace
            // is printed and nothing is consumed.
            PurchaseData purchaseData = new PurchaseData(json, signature);
            consumePurchaseSilently(purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void consumePurchaseSilently(PurchaseData purchaseData) {
        consumePurchase(purchaseData, null);
    }

    /**
     * 尝试重新提交订单和消耗商品
     * 流程:
     *      1.提交订单并写入DB
     *      2.如果订单存在DB中,提交该订单
     *      3.消耗商品
     * @param context 上下文
     * @param purchaseData 商品信息
     * @param iabOrderInfo 原始订单信息
     * @param callback 提交订单和消耗结果回调
     */
    public static void resubmitNewOrder(final Activity context, final PurchaseData purchaseData, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDBAndConsumed is called");
        // The returned request is not used here; resending is left to RechargeControl on the next
        // line.
        insertOrderToDB(context, purchaseData, iabOrderInfo, null);
        RechargeControl.resendPendingOrders(context);
        // callback.onSuccess fires once consumption finishes, even when the consume failed or was
        // skipped; this path never calls onError.
        consumePurchase(purchaseData, new RechargeControl.ThreadResumer() {
            @Override
            public void resume() {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }
        });
    }

    public static void handleNewOrder(final Activity context, final PurchaseData purchaseData, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        // The request can be null (subscription product, missing fields) and is passed on as it
        // is.
        PaymentRequests.PurchaseRequest request = insertOrderToDB(context, purchaseData, iabOrderInfo, null);
        RechargeControl.notifyOrderAndConsume(context, request, iabOrderInfo, new RechargeControl.PurchaseListener() {
            @Override
            public void onFail(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(IabOrderInfo iabOrderInfo) {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ThreadResumer consumeListener) {
                // Consumption is deferred until RechargeControl asks for it, and it resumes
                // RechargeControl's waiting thread when done.
                consumePurchase(purchaseData, consumeListener);
            }
        });
    }

    public static void insertMissedOrder(Context context, PurchaseData purchaseData, OneStoreResultDbHelper dbHelper) {
        // With no IabOrderInfo, a purchase lacking a developer payload returns null and nothing is
        // written.
        insertOrderToDB(context, purchaseData, null, dbHelper);
    }

    /**
     * 将OneStore订单数据写入DB,以便补单
     * @param context 上下文,需要activity、context
     * @param purchaseData OneStore订单信息
     * @return 数据不完整时返回Null，否则返回数据
     */
    private static PaymentRequests.PurchaseRequest insertOrderToDB(Context context, PurchaseData purchaseData, IabOrderInfo iabOrderInfo, OneStoreResultDbHelper dbHelper) {
        BlackLog.showLogD("insertOrderToDB is called");
        if (purchaseData  == null) {
            return null;
        }
        // Products whose id starts with "sub_" are skipped and yield null.
        if (purchaseData.getProductId().startsWith("sub_")) {
            // TODO: 订阅商品还未写
            return null;
        }
        BlackLog.showLogD("insertOrderToDB purchase -> " + purchaseData.toString());
        String purchaseDataOriginalJson = purchaseData.getOriginalJson();
        String purchaseDataSignature = purchaseData.getSignature();
        BlackLog.showLogD("insertOrderToDB purchaseDataOriginalJson -> " + purchaseDataOriginalJson);
        BlackLog.showLogD("insertOrderToDB purchaseDataSignature -> " + purchaseDataSignature);
        String orderId = purchaseData.getOrderId();
        String productId = purchaseData.getProductId();
        // The developer payload is used as the game-side order id under which the order is saved
        // and looked up in the DB.
        String cpOrder = purchaseData.getDeveloperPayload();
        String orderContent;
        PaymentRequests.PurchaseRequest purchaseRequest;
        // Without a payload the order id comes from iabOrderInfo; this branch saves the order
        // content and returns a request but never inserts it into the DB.
        if (TextUtils.isEmpty(cpOrder)) {
            if (iabOrderInfo == null) {
                return null;
            }
            cpOrder = iabOrderInfo.getOrderId();
            // The store order id, product id and game order id must all be non-empty, or no
            // request is built.
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(cpOrder)) {
                return null;
            }
            orderContent = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + productId;
            LoginRecorder.saveOrderContent(context, cpOrder, orderContent, "onestore");
            BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);

            purchaseRequest = new PaymentRequests.PurchaseRequest(context, cpOrder, purchaseDataOriginalJson, purchaseDataSignature, "onestore");
            return purchaseRequest;
        }

        orderContent = "OneStore-OrderId = " + orderId + " OneStore-ProductId = " + productId;
        LoginRecorder.saveOrderContent(context, cpOrder, orderContent, "onestore");
        BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);

        // A helper is created only when the caller did not pass one in.
        if (dbHelper == null)
            dbHelper = new OneStoreResultDbHelper(context);

        purchaseRequest = new PaymentRequests.PurchaseRequest(context, cpOrder, purchaseDataOriginalJson, purchaseDataSignature, "onestore");
        // Keyed on the game order id: if the same purchase is reported twice, the first call
        // inserts a row and the second finds it and skips the insert; both still return the
        // request.
        if (!dbHelper.containsOrder(cpOrder)) {
            BlackLog.showLogD("insertOrderToDB order = " + cpOrder + " is missed, so notify OffOrder To SDK Server");
            try {
                dbHelper.insertOrder(purchaseRequest);
            } catch (Exception e) {
                // A failed insert is reported to the server with code -6006, and the request is
                // still returned to the caller.
                RechargeControl.notifyServerFailure(context, purchaseRequest, -6006, "OneStoreDB InsertNewPayResult Exception");
            }
        } else {
            BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + cpOrder + " -> 直接生成。");
        }
        return purchaseRequest;
    }
}
