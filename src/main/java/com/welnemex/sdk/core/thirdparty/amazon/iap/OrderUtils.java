/*
 * Turns Amazon consumable receipts into SDK purchase requests and confirms them with the IAP
 * service. insertOrderToDB resolves the SDK order id, either the one cached per Amazon user, game
 * user and SKU or the order's own id. It then records the order content and builds the request.
 * The public entry points pass that request to RechargeControl and mark the receipt fulfilled.
 * processPurchase fulfills only when RechargeControl asks through purchaseConsume, while
 * consumeAndLaunch fulfills straight after resending pending orders.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LoginRecorder;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.request.PaymentRequests;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class OrderUtils {

    /**
     * Fulfills first, then lets the waiting recharge thread continue; a null resumer means nothing
     * is waiting.
     */
    private static void finishConsume(Receipt receipt, RechargeControl.ThreadResumer threadResumer) {
        fulfillReceipt(receipt);
        if (threadResumer != null) {
            threadResumer.resume();
        }
    }

    public static void notifyFulfillment(String receiptId) {
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    /**
     * A null receipt is skipped instead of being sent to the service.
     */
    public static void fulfillReceipt(Receipt receipt) {
        if (receipt == null) {
            return;
        }
        notifyFulfillment(receipt.getReceiptId());
    }

    /**
     * The request is null when insertOrderToDB rejects the input, and it is passed on as it is.
     * Success and failure reach the callback only through RechargeControl's listener.
     */
    public static void processPurchase(final Activity activity, final Receipt receipt, final UserData currentUserData, IabOrderInfo orderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        PaymentRequests.PurchaseRequest request = insertOrderToDB(activity, receipt, currentUserData, orderInfo, null);
        RechargeControl.notifyOrderAndConsume(activity, request, orderInfo, new RechargeControl.PurchaseListener() {
            @Override
            public void purchaseConsume(RechargeControl.ThreadResumer resume) {
                finishConsume(receipt, resume);
            }

            @Override
            public void onSuccess(IabOrderInfo orderInfo) {
                if (callback != null) {
                    callback.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Stores the order, resends every pending order, then fulfills this receipt at once; the
     * result is always true.
     */
    public static boolean consumeAndLaunch(Activity activity, Receipt receipt, UserData currentUserData, IabOrderInfo orderInfo) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDB" + "AndConsumed is called");
        // 写入DB
        insertOrderToDB(activity, receipt, currentUserData, orderInfo, null);
        // 充值
        RechargeControl.resendPendingOrders(activity);
        // 消费
        finishConsume(receipt, null);
        return true;
    }

    /**
     * Builds an order whose only non-null field is the receipt SKU, so the cache lookup is for
     * that SKU. The caller's result DB is used instead of opening a new one.
     */
    public static void saveOrder(Context context, Receipt receipt, UserData currentUserData, PayResultDb db) {
        // The order of the current user and this sku, so the cached SDK order id can be found.
        insertOrderToDB(context, receipt, currentUserData, new IabOrderInfo(null, null, null, null, null, null, null, null, null, null, null, receipt.getSku(), null, null, null), db);
    }

    /**
     * Returns null for a null argument, a non-consumable receipt, or, when no order id is cached,
     * an empty SKU or order id. Example: receipt "R1" for "gem_100" records "Amazon-OrderId = R1
     * Amazon-ProductId = gem_100" under the SDK order id.
     */
    private static PaymentRequests.PurchaseRequest insertOrderToDB(Context context, Receipt receipt, UserData amazonUserData, IabOrderInfo orderInfo, PayResultDb payResultDbHelper) {
        BlackLog.showLogD("insertOrderToDB is called");
        if (receipt == null || amazonUserData == null || orderInfo == null) {
            return null;
        }
        if (!receipt.getProductType().equals(ProductType.CONSUMABLE)) {
            return null;
        }
        final String receiptStr = receipt.toJSON().toString();
        final String userDataStr = amazonUserData.toJSON().toString();
        BlackLog.showLogD("insertOrderToDB receipt -> " + receiptStr);
        BlackLog.showLogD("insertOrderToDB amazonUserData -> " + userDataStr);
        final String receiptId = receipt.getReceiptId();
        final String sku = receipt.getSku();
        final String payloadOrderId = AmazonApi.getInstance().getCachedSdkOrderIdOfSkuFromCurrentUserId(context, amazonUserData.getUserId(), orderInfo);
        BlackLog.showLogD("insertOrderToDB payloadOrderId -> " + payloadOrderId);
        final PaymentRequests.PurchaseRequest pr;
        String enInfo;
        // With no cached id, the order's own id is used and the local result DB is not touched.
        if (TextUtils.isEmpty(payloadOrderId)) {
            String newSdkOrderId = orderInfo.getOrderId();
            BlackLog.showLogD("insertOrderToDB newSdkOrderId -> " + newSdkOrderId);
            if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(newSdkOrderId)) {
                return null;
            }
            enInfo = String.format("Amazon-OrderId = %s Amazon-ProductId = %s", receiptId, sku);
            LoginRecorder.saveOrderContent(context, newSdkOrderId, enInfo, "amazon");
            BlackLog.showLogD("insertOrderToDB orderContent -> " + enInfo);
            pr = new PaymentRequests.PurchaseRequest(context, newSdkOrderId, receiptStr, userDataStr, "amazon");
        } else {
            enInfo = String.format("Amazon-OrderId = %s Amazon-ProductId = %s", receiptId, sku);
            LoginRecorder.saveOrderContent(context, payloadOrderId, enInfo, "amazon");
            BlackLog.showLogD("insertOrderToDB orderContent -> " + enInfo);
            // The DB is opened only on this branch, and only when the caller supplied none.
            if (payResultDbHelper == null) {
                payResultDbHelper = new PayResultDb(context);
            }
            pr = new PaymentRequests.PurchaseRequest(context, payloadOrderId, receiptStr, userDataStr, "amazon");
            // Store the order again if it is missing from the local result DB
            if (!payResultDbHelper.containsOrder(payloadOrderId)) {
                BlackLog.showLogD("insertOrderToDB order = " + payloadOrderId + " is missed, so notify OffOrder To SDK Server");
                try {
                    // A failed insert is reported to the server with state -6006, and the same
                    // request is still returned.
                    payResultDbHelper.insertResult(pr);
                } catch (Exception e) {
                    RechargeControl.notifyServerFailure(context, pr, -6006, "DB InsertNewPayResult Exception");
                }
            } else {
                BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + payloadOrderId + " -> 直接生成。");
            }
        }
        return pr;
    }
}
