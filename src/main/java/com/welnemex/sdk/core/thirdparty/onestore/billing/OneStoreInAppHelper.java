/*
 * Runs one ONE store in-app purchase per instance as a chain of asynchronous PurchaseClient
 * callbacks. startBuy stores the activity and callback, builds a client with the license key and a
 * purchase-update listener, and connects. The setup result leads to checkLoginFlow,
 * launchUpdateOrInstallFlow or checkPurchases, and the first two lead on to checkPurchases when
 * they succeed. checkPurchases resubmits an existing purchase of the same product through
 * OrderProcessor before launchOrder opens the purchase screen. The update listener then passes the
 * bought item to OrderProcessor.handleNewOrder. Every ending goes through notifyError,
 * notifyCancel or onSuccessComplete, which post to the UI thread, report to the callback and call
 * destroy.
 */
package com.welnemex.sdk.core.thirdparty.onestore.billing;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreInAppHelper {

    private final String tag = "OSInAppHelper";
    private final boolean verbose = false;

    /**
     * Set in startBuy and nulled by destroy. checkPurchases, launchOrder and consumePurchase test
     * it for null, so calls made after a purchase ends fail early or do nothing.
     */
    private PurchaseClient purchaseClient;
    /**
     * The notify methods and onSuccessComplete dereference this to post to the UI thread, so
     * startBuy must have run before any of them.
     */
    private Activity activity;
    private ISDK.Callback<String> callback;


    private void checkPurchases(IabOrderInfo iabOrderInfo) {
        BlackLog.showLogD(tag, "checkPurchases called");


        // A destroyed or unbuilt client ends the purchase before any query; sub_-prefixed product
        // IDs are likewise rejected up front.
        if (purchaseClient == null) {
            notifyError(ErrorCodes.PURCHASE_CLIENT_NULL);
            return;
        }
        if (iabOrderInfo.getProductId().startsWith("sub_")) {
            // Subscription products are not supported
            notifyError(ErrorCodes.SUBS_NOT_SUPPORTED);
            return;
        }

        // Only the first owned purchase whose product ID matches the order is resubmitted. When
        // OrderProcessor succeeds, launchOrder starts the new purchase with the IabOrderInfo it
        // returns.
        purchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<PurchaseData> purchasesList) {
                if (result == null) {
                    BlackLog.showLogW(tag, "queryProducts onError -> Null");
                    notifyError(ErrorCodes.PAY_FAILED);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogD(tag, "PurchasesResult -> onSuccess ProductType: " + "inapp" + "List<PurchaseData> :" + purchasesList);
                    boolean marked = false;
                    if (purchasesList != null && purchasesList.size() > 0) {
                        for (int idx = 0; idx < purchasesList.size(); idx++) {
                            PurchaseData purchaseData = purchasesList.get(idx);
                            String productId = purchaseData.getProductId();
                            if (!productId.equals(iabOrderInfo.getProductId())) {
                                continue;
                            }
                            BlackLog.showLogD(tag, "purchaseData.getProductId() : " + productId);
                            OrderProcessor.resubmitNewOrder(activity, purchaseData, iabOrderInfo, new ISDK.Callback<IabOrderInfo>() {
                                @Override
                                public void onCancel() {
                                    notifyError(ErrorCodes.PAY_FAILED);
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    notifyError(error);
                                }

                                @Override
                                public void onSuccess(IabOrderInfo iabOrderInfo) {
                                    launchOrder(iabOrderInfo);
                                }
                            });
                            marked = true;
                            break;
                        }
                    }
                    // With no match, or an empty or null list, the purchase screen opens directly.
                    if (!marked) {
                        launchOrder(iabOrderInfo);
                    }
                } else {
                    BlackLog.showLogE(tag, "queryPurchasesAsync onError");
                    // A failed purchase query is only logged; the purchase screen still opens.
                    launchOrder(iabOrderInfo);
                }
            }
        });
    }

    /**
     * Reached from setup code 11. Success continues into checkLoginFlow instead of going straight
     * to checkPurchases, so the login step still runs after an install or update.
     */
    private void launchUpdateOrInstallFlow(IabOrderInfo iabOrderInfo) {
        purchaseClient.launchUpdateOrInstallFlow(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                if (result == null) {
                    BlackLog.showLogW(tag, "launchUpdateOrInstallFlow onError -> Null");
                    notifyError(ErrorCodes.PAY_FAILED);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogD(tag, "launchUpdateOrInstallFlow onSuccess");
                    checkLoginFlow(iabOrderInfo);
                } else {
                    BlackLog.showLogE(tag, "launchUpdateOrInstallFlow onError -> " + result.toString());
                    notifyError(new ErrorInfo(result.getResponseCode(), result.getMessage()));
                }
            }
        });
    }

    /**
     * Reached from setup code 10 and after a successful install or update. A successful login
     * continues into checkPurchases.
     */
    private void checkLoginFlow(IabOrderInfo iabOrderInfo) {
        BlackLog.showLogD(tag, "checkLoginFlow called");

        purchaseClient.launchLoginFlowAsync(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                if (result == null) {
                    BlackLog.showLogW(tag, "launchLoginFlowAsync onError -> Null");
                    notifyError(ErrorCodes.PAY_FAILED);
                } else if (result.getResponseCode() == 0) {
                    BlackLog.showLogD(tag, "launchLoginFlowAsync onSuccess");
                    checkPurchases(iabOrderInfo);
                } else {
                    BlackLog.showLogE(tag, "launchLoginFlowAsync onError -> " + result.toString());
                    notifyError(new ErrorInfo(result.getResponseCode(), result.getMessage()));
                }
            }
        });
    }

    public void startBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> payCallback) {
        BlackLog.showLogD(tag, "startBuy called");

        activity = act;
        callback = payCallback;

        // The listener built here receives the result of the purchase flow that launchOrder
        // starts; this is the only place in the shown code where a new purchase is handed to
        // OrderProcessor.
        purchaseClient = PurchaseClient.newBuilder(act)
                .setBase64PublicKey(GameConfig.getOneStoreLicenseKey())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchaseDataList) {
                        if (result == null) {
                            BlackLog.showLogW(tag, "queryProducts onError -> Null");
                            notifyError(ErrorCodes.PAY_FAILED);
                        } else if (result.getResponseCode() == 0) {
                            BlackLog.showLogD(tag, "launchPurchaseFlowAsync -> onSuccess");
                            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                                // Null items are skipped, and only the first item whose product ID
                                // equals the requested one goes to handleNewOrder before the loop
                                // breaks.
                                for (int idx = 0; idx < purchaseDataList.size(); idx++) {
                                    PurchaseData purchaseData = purchaseDataList.get(idx);
                                    if (purchaseData == null) {
                                        continue;
                                    }
                                    BlackLog.showLogD(tag, "purchaseData -> " + purchaseData.toString());
                                    BlackLog.showLogD(tag, "launchPurchaseFlowAsync onSuccess -> purchaseData = " + purchaseData.toString());
                                    if(iabOrderInfo.getProductId().equals(purchaseData.getProductId())){
                                        OrderProcessor.handleNewOrder(act, purchaseData, iabOrderInfo, new ISDK.Callback<IabOrderInfo>() {
                                            @Override
                                            public void onCancel() {
                                                notifyCancel();
                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                                notifyError(error);
                                            }

                                            @Override
                                            public void onSuccess(IabOrderInfo iabOrderInfo) {
                                                onSuccessComplete(iabOrderInfo);
                                            }
                                        });
                                        break;
                                    }
                                }
                            } else {
                                BlackLog.showLogW(tag, "queryProducts onError -> Null");
                                // A success code with a null or empty purchase list is reported as
                                // PURCHASE_DATA_EMPTY.
                                notifyError(ErrorCodes.PURCHASE_DATA_EMPTY);
                            }
                        } else {
                            BlackLog.showLogE(tag, "launchPurchaseFlowAsync onError -> " + result.toString());
                            notifyError(new ErrorInfo(result.getResponseCode(), result.getMessage()));
                        }
                    }
                })
                .build();

        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result == null) {
                    BlackLog.showLogW(tag, "launchLoginFlowAsync onError -> Null");
                    notifyError(ErrorCodes.PAY_FAILED);
                    return;
                }
                // Any response code other than 0, 10 or 11 shows a toast and ends the purchase
                // with PAY_FAILED.
                switch (result.getResponseCode()) {
                    case 10: // login to ONE store is needed
                        checkLoginFlow(iabOrderInfo);
                        break;
                    case 11: // ONE store client has to be updated or installed
                        BlackLog.showLogW(tag, "connect onError, 需要更新ONE store客户端");
                        CustomLog.Toast(act, R.string.vsdk_onestore_update_or_installflow_notice, true);
                        launchUpdateOrInstallFlow(iabOrderInfo);
                        break;
                    case 0:
                        BlackLog.showLogD(tag, "Service connected");
                        checkPurchases(iabOrderInfo);
                        break;
                    default:
                        CustomLog.Toast(act, ErrorCodes.ONESTORE_REQUEST_FAILED.toString(), true);
                        notifyError(ErrorCodes.PAY_FAILED);
                        break;
                }
            }

            @Override
            public void onServiceDisconnected() {
                BlackLog.showLogI(tag, "OneStore Service disconnected");
                // A disconnect at any stage is reported as an error, and notifyError then ends the
                // connection.
                notifyError(ErrorCodes.SERVICE_DISCONNECTED);
            }
        });
    }

    /**
     * Builds the JSON result for the caller, for example
     * {"pay_type":"onestore","cp_trade_sn":...,"goods_id":...}. A null order info leaves only
     * pay_type set.
     */
    void onSuccessComplete(IabOrderInfo iabOrderInfo) {
        BlackLog.showLogD(tag, "onSuccessComplete called");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(tag, "onSuccess() ProductId:" + (iabOrderInfo != null ? iabOrderInfo.getProductId() : ""));
                try {
                    // The sleep runs inside the UI-thread Runnable, so it holds the UI thread for
                    // about one second before the callback fires.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("pay_type", "onestore");
                        if (iabOrderInfo != null) {
                            object.put("cp_trade_sn", iabOrderInfo.getCpTradeSn());
                            object.put("ext_data", iabOrderInfo.getExtData());
                            object.put("third_goods_id", iabOrderInfo.getProductId());
                            object.put("goods_id", iabOrderInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(object.toString());
                }
                // destroy runs after reporting, so the connection ends even when no callback is
                // set.
                destroy();
            }
        });
    }

    /**
     * Reached when handleNewOrder reports a cancel. A cancel during resubmission is reported as
     * PAY_FAILED through notifyError instead.
     */
    void notifyCancel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(tag, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
                destroy();
            }
        });
    }

    /**
     * Maps the order onto the purchase flow: the order ID becomes the developer payload, the user
     * ID becomes the game user ID, and promotions are turned off.
     */
    void launchOrder(IabOrderInfo iabOrderInfo) {
        BlackLog.showLogD(tag, "launchOrder called");

        String uniqueId = iabOrderInfo.getUserId();
        String productId = iabOrderInfo.getProductId();
        String productName = iabOrderInfo.getProductName();
        String developerPayload = iabOrderInfo.getOrderId();

        // Once destroy has nulled the client, the call does nothing and reports nothing.
        if (purchaseClient != null) {
            PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                    .setProductId(productId)
                    .setProductName(productName)
                    .setProductType("inapp")
                    .setDeveloperPayload(developerPayload)
                    .setGameUserId(uniqueId)
                    .setPromotionApplicable(false)
                    .build();

            // The result arrives in the PurchasesUpdatedListener set in startBuy, not here.
            purchaseClient.launchPurchaseFlow(activity, purchaseFlowParams);


        }
    }

    /**
     * Returns false only when the client is null (never built or already destroyed). True means
     * the consume request was sent, and its result goes to consumeListener.
     */
    public boolean consumePurchase(PurchaseData purchaseData, ConsumeListener consumeListener) {
        BlackLog.showLogD(tag, "launchConsume called");

        if (purchaseClient == null) {
            return false;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();

        purchaseClient.consumeAsync(consumeParams, consumeListener);
        return true;
    }

    /**
     * After the first call has nulled the client, later calls only log a warning, so the several
     * ending paths can each call this.
     */
    public void destroy() {
        BlackLog.showLogD(tag, "destroy called");

        if (purchaseClient == null) {
            BlackLog.showLogW(tag, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.endConnection();
        purchaseClient = null;
    }

    /**
     * A null error skips both the callback and the report but still ends the connection.
     */
    void notifyError(ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    BlackLog.showLogE(tag, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                    if (callback != null) {
                        callback.onError(error);
                    }

                    // The error is reported even when no callback is set.
                    ErrorReporter.report(activity, error);

                }
                destroy();
            }
        });
    }

}
