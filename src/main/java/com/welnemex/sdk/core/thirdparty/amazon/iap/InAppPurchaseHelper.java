/*
 * Runs one consumable purchase through the Amazon IAP service. startPurchase keeps the activity,
 * the order and a wrapped callback, registers a response observer, then asks for purchase updates.
 * The updates reply first settles receipts for the same SKU. On its last page it caches the SDK
 * order id and starts the actual purchase. The purchase reply is turned into an SDK order by
 * OrderUtils, and the outcome reaches the caller on the UI thread; the wrapper then removes the
 * observer from ResponseRegistry, ending the listening.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseObserver;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseRegistry;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {

    private static final String TAG = "AZInAppHelper";
    private Activity activity;
    private IabOrderInfo orderInfo;
    /**
     * Wrapper built in startPurchase that every result path reads, so startPurchase must run
     * before any response is handled.
     */
    private ISDK.Callback<String> callback;

    public void startPurchase(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "doPurchase startBuy => " + orderInfo.getProductId());
        this.activity = activity;
        this.orderInfo = orderInfo;
        // Inside this wrapper, callback means the method parameter, not the field. Each event
        // therefore goes to the caller first, after which the observer registered under TAG is
        // removed.
        this.callback = new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                ResponseRegistry.getInstance().unregister(TAG);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
                ResponseRegistry.getInstance().unregister(TAG);
            }

            @Override
            public void onSuccess(String msg) {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                ResponseRegistry.getInstance().unregister(TAG);
            }
        };

        // The observer is registered before the updates request so the reply has a listener when
        // it arrives.
        registerPurchaseListener(activity);

        checkPurchaseUpdates();
    }

    private void registerPurchaseListener(final Activity act) {
        BlackLog.showLogD(TAG, "Amazon registerListener -> SDK_VERSION : 2.0.76.4");


        // Both the updates reply and the purchase reply come through this one observer, stored in
        // the registry under TAG.
        ResponseRegistry.getInstance().register(TAG, new ResponseObserver() {
            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                String requestId = purchaseResponse.getRequestId().toString();
                String amazonUserId = purchaseResponse.getUserData().getUserId();
                PurchaseResponse.RequestStatus purchaseRequestStatus = purchaseResponse.getRequestStatus();
                BlackLog.showLogD(TAG, "onPurchaseResponse -> requestId: " + requestId + " AmazonUserId:" + amazonUserId + " purchaseRequestStatus:" + purchaseRequestStatus);

                // INVALID_SKU and ALREADY_PURCHASED report the same state value and differ only in
                // message. Every other status, FAILED and NOT_SUPPORTED included, takes the
                // default branch.
                switch (purchaseRequestStatus) {
                    case SUCCESSFUL:
                        final Receipt receipt = purchaseResponse.getReceipt();
                        BlackLog.showLogE(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                        // Only a successful reply carries a receipt to turn into an SDK order.
                        handleReceipt(receipt, purchaseResponse.getUserData());
                        break;
                    case INVALID_SKU:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                        notifyError(new ErrorInfo(-5311, "INVALID_SKU : " + "invalid SKU!"));
                        break;
                    case ALREADY_PURCHASED:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                        notifyError(new ErrorInfo(-5311, "ALREADY_PURCHASED : " + "already purchased, should never get here for a consumable."));
                        break;
                    default:
                        BlackLog.showLogE(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                        notifyError(new ErrorInfo(-5311, "FAILED | NOT_SUPPORTED : " + "failed so remove purchase request from local storage."));
                        break;
                }
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseResponse) {
                PurchaseUpdatesResponse.RequestStatus purchaseUpdatesResponseStatus = purchaseResponse.getRequestStatus();
                final UserData amazonUserData = purchaseResponse.getUserData();
                String amazonUserId = amazonUserData.getUserId();
                BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse -> requestId:" + purchaseResponse.getRequestId() + " purchaseUpdatesResponseStatus:" + purchaseUpdatesResponseStatus + " AmazonUserId:" + amazonUserId);
                switch (purchaseUpdatesResponseStatus) {
                    // A successful reply may come in pages, and each page is settled before any
                    // new purchase starts.
                    case SUCCESSFUL:
                        List<Receipt> receipts = purchaseResponse.getReceipts();
                        if (receipts != null && receipts.size() > 0) {
                            BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse SUCCESSFUL receipts.size:" + receipts.size());
                            for (final Receipt receipt : receipts) {
                                // Only active consumable receipts are handled
                                if (receipt.isCanceled() || receipt.getProductType() != ProductType.CONSUMABLE) {
                                    continue;
                                }
                                final String sku = receipt.getSku();
                                final String productId = orderInfo.getProductId();
                                // Only receipts for the product being bought are handled here;
                                // receipts for other SKUs are passed over.
                                if (sku.equals(productId)) {
                                    BlackLog.showLogD(TAG, "receipt.getSku : " + sku);
                                    // No cached SDK order id for this Amazon user, game user and
                                    // SKU means the receipt has no order to attach to yet. A
                                    // dialog offers to redeem it, and its positive button runs
                                    // handleReceipt. Returning here leaves the rest of the page
                                    // and the new purchase unstarted.
                                    if(TextUtils.isEmpty(AmazonApi.getInstance().getCachedSdkOrderIdOfSkuFromCurrentUserId(act, amazonUserId, orderInfo))){
                                        ActionDialog.create(act).showRedeemPromo(sku, new ActionDialog.DialogListener() {
                                            @Override
                                            public void onPositive(String user) {
                                                handleReceipt(receipt, amazonUserData);
                                            }
                                        }).show();
                                        return;
                                    }
                                    // With a cached order id, the receipt is stored, pending
                                    // orders are resent and the receipt is fulfilled, then the
                                    // loop moves on.
                                    OrderUtils.consumeAndLaunch(act, receipt, amazonUserData, orderInfo);
                                }
                            }
                            // When more pages exist, the next one is requested and the switch is
                            // left; that reply re-enters this method, and only the last page
                            // reaches purchaseSku. Example: two pages run the loop twice and
                            // purchase once.
                            if (purchaseResponse.hasMore()) {
                                PurchasingService.getPurchaseUpdates(false);
                                break;
                            }
                        }
                        // Reached after the last page, or directly when the receipt list is null
                        // or empty.
                        purchaseSku(act, amazonUserId);
                        break;
                    case FAILED:
                    case NOT_SUPPORTED:
                        BlackLog.showLogE(TAG, "onProductDataResponse: failed, should retry request");
                        // A failed updates query ends the flow as a cancel rather than an error,
                        // so no pay error is reported.
                        notifyCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The returned request id is only logged; the reply is recognised through the registered
     * observer, not by this id.
     */
    private void checkPurchaseUpdates() {
        final String requestId = String.valueOf(PurchasingService.getPurchaseUpdates(false));
        BlackLog.showLogD(TAG, "checkPurchases PurchaseUpdates -> requestId:" + requestId);
    }

    /**
     * The order id is cached before purchase is called so the purchase reply, and later updates
     * replies for this user and SKU, can find it. An empty order id caches nothing, but the
     * purchase still starts.
     */
    private void purchaseSku(Activity act, String amazonUserId) {
        AmazonApi.getInstance().saveCachedSdkOrderIdOfSkuFromCurrentUserId(act, amazonUserId, orderInfo);
        final String requestId = String.valueOf(PurchasingService.purchase(orderInfo.getProductId()));
        BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse Purchase -> requestId:" + requestId);
    }

    /**
     * A canceled consumable, or any other product type, ends as a cancel. Otherwise OrderUtils
     * stores and confirms the order, and its three outcomes map one-to-one onto the notify
     * methods.
     */
    private void handleReceipt(final Receipt receipt, UserData currentUserData) {
        BlackLog.showLogI(TAG, "handleReceipt -> receipt:" + receipt.toJSON().toString() + " userData:" + currentUserData.toJSON().toString());
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                if (receipt.isCanceled()) {
                    notifyCancel();
                } else {
                    OrderUtils.processPurchase(activity, receipt, currentUserData, orderInfo, new ISDK.Callback<IabOrderInfo>() {
                        @Override
                        public void onCancel() {
                            notifyCancel();
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            notifyError(errorInfo);
                        }

                        @Override
                        public void onSuccess(IabOrderInfo iabOrderInfo) {
                            notifySuccess();
                        }
                    });
                }
                break;
            default:
                notifyCancel();
                break;
        }
    }

    /**
     * The notify methods post to the activity's UI thread, so the caller's callback runs there
     * whatever thread the IAP reply arrived on.
     */
    private void notifyCancel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Pauses one second, then gives the caller a JSON string with pay_type "amazon" plus the
     * order's trade number, extra data, product id and goods id; with no order, only pay_type is
     * sent.
     */
    private void notifySuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "onSuccess() Sku:" + ((orderInfo != null) ? orderInfo.getProductId() : ""));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pay_type", "amazon");
                        if (orderInfo != null) {
                            jsonObject.put("cp_trade_sn", orderInfo.getCpTradeSn());
                            jsonObject.put("ext_data", orderInfo.getExtData());
                            jsonObject.put("third_goods_id", orderInfo.getProductId());
                            jsonObject.put("goods_id", orderInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(jsonObject.toString());
                }
            }
        });
    }

    /**
     * A null error is dropped with no callback and no report. Otherwise the caller is told first,
     * then the pay error is reported.
     */
    private void notifyError(final ErrorInfo err) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (err != null) {
                    BlackLog.showLogE(TAG, "onError() State:" + err.getState() + " Msg:" + err.getMsg());
                    if (callback != null) {
                        callback.onError(err);
                    }
                    ErrorReporter.reportPayError(activity, err);
                }
            }
        });
    }
}
