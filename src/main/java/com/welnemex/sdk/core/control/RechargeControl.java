/*
 * Drives in-app payment: it checks a purchase request, creates a server order, picks between a web
 * payment page and the store named by SdkConfig.MARKET_CHANNEL ("google", "amazon", "onestore" or
 * "web"), and afterwards reports the store purchase to the SDK server before it is consumed.
 * startIabPayAndOrderSn feeds dispatchPayChoice, whose PayChoiceListener leads to WebDialog,
 * VerifyDialog or startChannelPay, and submitIabOrder supplies the order id when none was given.
 * notifyOrderAndConsume runs on its own thread, sends the purchase through sendOrderToSdkServer
 * and notifyServerFailure, and pauses while the caller consumes the purchase. Purchases that
 * cannot be delivered stay in the per-store databases, and OrderReissueHandler drains them in one
 * background loop with growing waits. Product ids starting with "sub_" are treated as
 * subscriptions throughout.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.gaa.sdk.iap.PurchaseData;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.db.PayOrderDb;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.data.request.base.OrderStatusResponse;
import com.welnemex.sdk.core.data.request.base.UserRequest;
import com.welnemex.sdk.core.request.PaymentRequests.GoPayRequest;
import com.welnemex.sdk.core.request.PaymentRequests.GoodsInfoResponse;
import com.welnemex.sdk.core.request.PaymentRequests.OrderQueryRequest;
import com.welnemex.sdk.core.request.PaymentRequests.OrderResponse;
import com.welnemex.sdk.core.request.PaymentRequests.OrderStatusRequest;
import com.welnemex.sdk.core.request.PaymentRequests.PayStateRequest;
import com.welnemex.sdk.core.request.PaymentRequests.PayTypeOrderRequest;
import com.welnemex.sdk.core.request.PaymentRequests.PayUrlResponse;
import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;
import com.welnemex.sdk.core.request.RoleReport.RoleReportSimpleRequest;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.iap.OrderUtils;
import com.welnemex.sdk.core.thirdparty.amazon.iap.PayResultDb;
import com.welnemex.sdk.core.thirdparty.amazon.model.AmazonReceiptBuilder;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseConsumeHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SubsResultDb;
import com.welnemex.sdk.core.thirdparty.google.billing.UnlockDatabase;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.onestore.billing.OneStoreResultDbHelper;
import com.welnemex.sdk.core.thirdparty.onestore.billing.OrderProcessor;
import com.welnemex.sdk.core.ui.dialog.VerifyDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.core.util.RequestSender;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.SubmitCpTradeSnListener;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;
import com.welnemex.sdk.frame.monitor.SubmitOrderMonitor;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

/**
 * 实际充值逻辑
 */
public class RechargeControl {

    private static final String LOG_TAG = "RechargeControl";

    /**
     * 渠道支付配置: 订单信息
     */
    private static void startChannelPay(final Activity act, final IabOrderInfo iabOrder,
                                        final ISDK.Callback<String> callback) {
        // Starts the store purchase for an order that already has an order id. The channel string
        // picks the store API and the "sub_" prefix picks the subscription or one-time flow. For
        // one-time items the money is saved under "Sdk_Trade_Sn:" plus the order id before the
        // purchase begins, so the amount can later be found by order id. For example, order "123"
        // with money "4.99" stores the key "Sdk_Trade_Sn:123" with the value "4.99". Any other
        // channel, "web" included, ends in callback.onCancel and starts no store flow.
        BlackLog.showLogI(LOG_TAG, "startChannelPay called -> TempData.MarketChannel:" + SdkConfig.MARKET_CHANNEL);
        switch (SdkConfig.MARKET_CHANNEL) {
            case "google": {
                if (iabOrder.getProductId().startsWith("sub_")) {
                    GoogleApi.getInstance().startSubsBuy(act, iabOrder, callback);
                } else {
                    PreferenceStore.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                    GoogleApi.getInstance().startInAppBuy(act, iabOrder, callback);
                }
            }
            break;
            case "amazon": {
                if (iabOrder.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(LOG_TAG, "submitSdkIabOrder() ->  The Amazon does not support subscriptions");
                    // Subscriptions stop here with an error and no store call. This branch calls
                    // callback without a null check, so callback must be non-null on this path.
                    callback.onError(ErrorCodes.AMAZON_SUB_NOT_SUPPORTED);
                    return;
                }
                PreferenceStore.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                AmazonApi.getInstance().startInAppBuy(act, iabOrder, callback);
            }
            break;
            case "onestore": {
                if (iabOrder.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(LOG_TAG, "submitSdkIabOrder() ->  The ONEStore does not support subscriptions");
                    callback.onError(ErrorCodes.ONESTORE_SUB_NOT_SUPPORTED);
                    return;
                }
                PreferenceStore.putString(act, "Sdk_Trade_Sn:" + iabOrder.getOrderId(), iabOrder.getMoney());
                OneStoreApi.getInstance().startInAppBuy(act, iabOrder, callback);
            }
            break;
            default: {
                // 网页支付
                if (callback != null) {
                    callback.onCancel();
                }
            }
            break;
        }
    }

    /**
     * 创建订单
     */
    public static void submitIabOrder(
            Activity act, final IabOrderInfo iabOrder,
            final ISDK.Callback<String> callback
    ) {
        // Asks the server to create an order for iabOrder through PayTypeOrderRequest and passes
        // the new order id to callback. An empty body becomes EMPTY_RESPONSE and a refused state
        // becomes the server's ErrorInfo. Transport errors and cancels are forwarded unchanged.
        // Every caller in this class waits for onSuccess before it starts a store purchase.
        BlackLog.showLogI(LOG_TAG, "submitSdkIabOrderTask called");
        PayTypeOrderRequest request = new PayTypeOrderRequest(act, iabOrder);
        RequestManager.getInstance().send(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String responseData) {
                if (!TextUtils.isEmpty(responseData)) {
                    BaseEntity.Response response = new BaseEntity.Response(responseData);
                    if (response.isSuccess()) {
                        if (callback != null) {
                            OrderResponse orderResponse = new OrderResponse(responseData);
                            String orderId = orderResponse.getOrder();
                            iabOrder.setOrderId(orderId);
                            // The order gets its id before SubmitOrderMonitor observers see it, so
                            // they receive an order that is already numbered. When callback is
                            // null this whole block is skipped, so the id is neither stored nor
                            // broadcast.
                            SubmitOrderMonitor.forEach(iabOrder);
                            callback.onSuccess(orderId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getError());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ErrorCodes.EMPTY_RESPONSE);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    //===================================================================================================================
    private static ISDK.SubmitCpTradeSnListener submitCpTradeSnListener;

    /**
     * 注册 submitCpTradeSn 接口用的回调
     */
    public static void setSubmitCpTradeSnListener(ISDK.SubmitCpTradeSnListener listener) {
        // The listener is kept in a static field shared by all callers. A later call replaces an
        // earlier one, and passing null turns makeIabOrderInfo off.
        BlackLog.showLogI("setSubmitCpTradeSnFlow called");
        submitCpTradeSnListener = listener;
    }

    public static boolean hasSubmitCpTradeSnListener() {
        return (null != submitCpTradeSnListener);
    }

    public static IabOrderInfo makeIabOrderInfo(String purchaseToken) {
        // The static field is read once into a local, so a concurrent setSubmitCpTradeSnListener
        // cannot swap the listener between the null check and the call.
        SubmitCpTradeSnListener listener = submitCpTradeSnListener;
        if (listener == null) {
            BlackLog.showLogE(LOG_TAG, "makeIabOrderInfo ->  SubmitCpTradeSnListener == null");
            return null;
        }

        // The listener is called synchronously with the purchase token. A missing listener, a null
        // OrderInfo and an incomplete OrderInfo all produce null, so callers only need a null
        // check to tell success from failure.
        OrderInfo orderInfo = listener.submitRequestSync(purchaseToken);
        if (orderInfo == null) {
            BlackLog.showLogE(LOG_TAG, "makeIabOrderInfo ->  OrderInfo == null");
            return null;
        }

        CustomLog.showLogI("makeIabOrderInfo OrderInfo -> " + orderInfo.toString());
        // An order that reports itself incomplete is rejected instead of wrapped, so a non-null
        // result always comes from a complete OrderInfo.
        if (orderInfo.isIncomplete()) {
            BlackLog.showLogE(LOG_TAG, "makeIabOrderInfo ->  orderInfo.isIncomplete() = true");
            return null;
        }

        return new IabOrderInfo(orderInfo);
    }

    /**
     * 发起交易
     */
    public static void startIabPay(
            Activity act, String serverId, String money, String moneyType,
            String gameName, String serverName,
            String roleId, String roleName, String roleLevel,
            String goodsId, String goodsName, String goodsDesc,
            String productId, String productName,
            String callbackInfo, String callbackUrl,
            final ISDK.Callback<String> callback
    ) {
        // Passes no order number, so the order has no id and a server order is created before any
        // store purchase starts.
        startIabPayAndOrderSn(act, null, serverId, money, moneyType, gameName, serverName,
                roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productId, productName, callbackInfo, callbackUrl, callback);
    }

    /**
     * 发起交易
     */
    public static void startIabPayAndOrderSn(
            final Activity act, String orderSn, String serverId, String money, String moneyType,
            String gameName, String serverName,
            String roleId, String roleName, String roleLevel,
            String goodsId, String goodsName, String goodsDesc,
            String productId, String productName,
            String callbackInfo, String callbackUrl,
            final ISDK.Callback<String> callback
    ) {
        // The checks run in this order: ONEStore subscription rejection, then a logged-in user,
        // then a positive role level. Each failure is reported through callback without a null
        // check, so callback must be non-null here.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "onestore": {
                if (productId.startsWith("sub_")) {
                    BlackLog.showLogE(LOG_TAG, "startIabPayAndOrderSn ->  The ONEStore does not support subscriptions");
                    callback.onError(ErrorCodes.ONESTORE_SUB_NOT_SUPPORTED);
                    return;
                }
            }
            break;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(LOG_TAG, "startIabPayAndOrderSn ->  userId == null | Empty ");
            callback.onError(ErrorCodes.USER_ID_EMPTY);
            return;
        }
        // roleLevel must parse as an int greater than zero. "0" or "-3" is rejected with
        // ROLE_LEVEL_INVALID, while null or non-numeric text throws NumberFormatException out of
        // this method instead of reaching callback.
        if (Integer.parseInt(roleLevel) <= 0) {
            BlackLog.showLogE(LOG_TAG, "startIabPayAndOrderSn ->  roleLevel <= 0");
            callback.onError(ErrorCodes.ROLE_LEVEL_INVALID);
            return;
        }

        final IabOrderInfo iabOrderInfo = new IabOrderInfo(money, moneyType, gameName, serverId, serverName,
                roleId, roleName, roleLevel, goodsId, goodsName, goodsDesc, productId, productName,
                callbackInfo, callbackUrl);
        // A null orderSn leaves the order without an id, and channelPay then creates one through
        // submitIabOrder. A given orderSn is reused as it is and no new server order is made for
        // it.
        iabOrderInfo.setOrderId(orderSn);
        switch (SdkConfig.MARKET_CHANNEL) {
            case "google": {
                // On Google, a remembered purchase whose SKU equals this product id takes a
                // shortcut: a fresh server order is created and the Google flow starts at once,
                // skipping the web-or-store choice. The return stops at the first match. This
                // shortcut always submits a new order, even when orderSn was supplied.
                List<Purchase> lostPurchases = MissedOrderRemedialer.getInstance().getPurchases();
                if (lostPurchases != null && lostPurchases.size() > 0) {
                    for (Purchase purchase : lostPurchases) {
                        if (purchase != null) {
                            String skuId = iabOrderInfo.getProductId();
                            String sku = purchase.getSku();
                            if (skuId.equals(sku)) {
                                submitIabOrder(act, iabOrderInfo, new ISDK.Callback<String>() {
                                    @Override
                                    public void onSuccess(String orderId) {
                                        iabOrderInfo.setOrderId(orderId);
                                        if (iabOrderInfo.getProductId().startsWith("sub_")) {
                                            GoogleApi.getInstance().startSubsBuy(act, iabOrderInfo, callback);
                                        } else {
                                            PreferenceStore.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                                            GoogleApi.getInstance().startInAppBuy(act, iabOrderInfo, callback);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        if (callback != null) {
                                            callback.onError(errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (callback != null) {
                                            callback.onCancel();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
            }
            break;
        }
        // Every other case goes through dispatchPayChoice, which answers with one of the three
        // listener methods after the server's pay-type reply, or at once for subscriptions.
        dispatchPayChoice(act, iabOrderInfo, new PayChoiceListener() {
            @Override
            public void webPay(String webUrl) {
                // The web page takes over the rest of the flow; callback is handed to WebDialog
                // and gets its result from there.
                WebDialog.create(act)
                        .load(webUrl, callback)
                        .show();
            }

            @Override
            public void channelPay() {
                // An existing order id is reused. Otherwise the order is created first and the
                // store purchase starts only from the success callback, so a failed creation never
                // opens the store.
                if (iabOrderInfo.hasOrderId()) {
                    startChannelPay(act, iabOrderInfo, callback);
                } else {
                    submitIabOrder(act, iabOrderInfo, new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String orderId) {
                            iabOrderInfo.setOrderId(orderId);
                            startChannelPay(act, iabOrderInfo, callback);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            if (callback != null) {
                                callback.onError(errorInfo);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
                }
            }

            @Override
            public void payChooseDialogPopup(final String webPayUrl) {
                // Lets the player choose between the web page and the store. Any choice other than
                // "web", null included, leads to channelPay and so to the store purchase.
                VerifyDialog.create(act)
                        .verify(iabOrderInfo, new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String choice) {
                                if ("web".equals(choice)) {
                                    webPay(webPayUrl);
                                } else {
                                    channelPay();
                                }
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                if (callback != null) {
                                    callback.onError(errorInfo);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 订阅商品变更
     *
     * @param activity      当前 Activity
     * @param accountId     平台相同用户id
     * @param money         金额
     * @param currencyType  支付币种
     * @param zoneId        区服id
     * @param zoneName      区服名字
     * @param userRoleId    用户角色id
     * @param userRoleName  用户角色名字
     * @param userRoleLevel 用户角色等级
     * @param goodsId       商品id
     * @param goodsName     商品名字
     * @param goodsDesc     商品描述
     * @param productId     谷歌平台productid
     * @param productName   商品名
     * @param callbackInfo  回调信息
     * @param callbackUrl   回调地址
     * @param subProductId  升级的新的product id
     * @param callback      回调
     */
    public static void startSubChangeOrder(Activity activity,
                                            String accountId,
                                            String money,
                                            String currencyType,
                                            String zoneId,
                                            String zoneName,
                                            String userRoleId,
                                            String userRoleName,
                                            String userRoleLevel,
                                            String goodsId,
                                            String goodsName,
                                            String goodsDesc,
                                            String productId,
                                            String productName,
                                            String callbackInfo,
                                            String callbackUrl,
                                            String subProductId,
                                            final ISDK.Callback<String> callback) {
        // Subscription changes go only to Google. ONEStore, Amazon and web are rejected at once,
        // while any other channel value, an unknown one included, reaches GoogleApi. Every
        // rejection calls callback directly, so callback must be non-null.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "onestore": {
                BlackLog.showLogE(LOG_TAG, "startSubChangeOrder() ->  The ONE store does not support subscriptions");
                callback.onError(ErrorCodes.ONESTORE_SUB_NOT_SUPPORTED);
                return;
            }
            case "amazon": {
                BlackLog.showLogE(LOG_TAG, "startSubChangeOrder() ->  The amazon store does not support subscriptions");
                callback.onError(ErrorCodes.AMAZON_SUB_NOT_SUPPORTED);
                return;
            }
            case "web": {
                BlackLog.showLogE(LOG_TAG, "startSubChangeOrder() ->  The web does not support subscriptions");
                callback.onError(ErrorCodes.WEB_SUB_NOT_SUPPORTED);
                return;
            }
        }
        // Unlike the purchase path, the role level is not parsed or checked here, and the order is
        // built with no game name.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(LOG_TAG, "startSubChangeOrder() ->  userId == null | Empty ");
            callback.onError(ErrorCodes.USER_ID_EMPTY);
            return;
        }
        final IabOrderInfo iabOrderInfo = new IabOrderInfo(money, currencyType, null, zoneId, zoneName,
                userRoleId, userRoleName, userRoleLevel, goodsId, goodsName, goodsDesc, productId, productName,
                callbackInfo, callbackUrl);
        // subProductId is the product to switch to; the current product stays in iabOrderInfo. No
        // server order is created before GoogleApi takes over.
        GoogleApi.getInstance().startSubChangeOrder(activity, iabOrderInfo, subProductId, callback);
    }

    /**
     * 订阅价格变更提示
     *
     * @param activity      当前 Activity
     * @param accountId     平台相同用户id
     * @param money         金额
     * @param currencyType  支付币种
     * @param zoneId        区服id
     * @param zoneName      区服名字
     * @param userRoleId    用户角色id
     * @param userRoleName  用户角色名字
     * @param userRoleLevel 用户角色等级
     * @param goodsId       商品id
     * @param goodsName     商品名字
     * @param goodsDesc     商品描述
     * @param productId     谷歌平台productid
     * @param productName   商品名
     * @param callbackInfo  回调信息
     * @param callbackUrl   回调地址
     * @param callback      回调
     */
    public static void subPriceChangeTipsPopUp(Activity activity,
                                                String accountId,
                                                String money,
                                                String currencyType,
                                                String zoneId,
                                                String zoneName,
                                                String userRoleId,
                                                String userRoleName,
                                                String userRoleLevel,
                                                String goodsId,
                                                String goodsName,
                                                String goodsDesc,
                                                String productId,
                                                String productName,
                                                String callbackInfo,
                                                String callbackUrl,
                                                final ISDK.Callback<String> callback) {
        // Uses the same channel and user checks as startSubChangeOrder, so only Google or an
        // unlisted channel shows the price-change prompt.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "onestore": {
                BlackLog.showLogE(LOG_TAG, "subPriceChangeTipsPopUp() ->  The ONE store does not support subscriptions");
                callback.onError(ErrorCodes.ONESTORE_SUB_NOT_SUPPORTED);
                return;
            }
            case "amazon": {
                BlackLog.showLogE(LOG_TAG, "subPriceChangeTipsPopUp() ->  The Amazon does not support subscriptions");
                callback.onError(ErrorCodes.AMAZON_SUB_NOT_SUPPORTED);
                return;
            }
            case "web": {
                BlackLog.showLogE(LOG_TAG, "subPriceChangeTipsPopUp() ->  The Web does not support subscriptions");
                callback.onError(ErrorCodes.WEB_SUB_NOT_SUPPORTED);
                return;
            }
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(LOG_TAG, "startPay() ->  userId == null | Empty ");
            callback.onError(ErrorCodes.USER_ID_EMPTY);
            return;
        }
        final IabOrderInfo iabOrderInfo = new IabOrderInfo(money, currencyType, null, zoneId, zoneName,
                userRoleId, userRoleName, userRoleLevel, goodsId, goodsName, goodsDesc, productId, productName,
                callbackInfo, callbackUrl);
        // The order is built only to describe the subscription to GoogleApi. No server order is
        // created and the role level is not checked.
        GoogleApi.getInstance().startTipsSubPriceChange(activity, iabOrderInfo, callback);
    }

    //===================================================================================================================

    private interface PayChoiceListener {
        /**
         * These are the three outcomes of dispatchPayChoice: open a payment page, start the store
         * purchase, or ask the player. payChooseDialogPopup receives the page URL so that a later
         * web choice can open it without asking the server again.
         */
        void webPay(String webUrl);

        void channelPay();

        void payChooseDialogPopup(String webPayUrl);
    }

    private static void dispatchPayChoice(Activity act, final IabOrderInfo iabOrderInfo, final PayChoiceListener listener) {
        if (iabOrderInfo.getProductId().startsWith("sub_")) {
            /**
             * 订阅商品直接走渠道支付
             */
            listener.channelPay();
            return;
        }

        // For goods that are not subscriptions, the server is asked through GoPayRequest whether a
        // web payment is offered. The URL suffix is read from the request before sending, so every
        // branch, errors included, can build the default page from ApiUrls.getPayWebBaseUrl().
        GoPayRequest goPayRequest = new GoPayRequest(
                act.getApplicationContext(), iabOrderInfo);
        final String webUrlSuffix = goPayRequest.getWebUrlSuffix();
        RequestManager.getInstance().send(act, goPayRequest, new ISDK.Callback<String>() {

            // Used when the request fails or is cancelled. The web channel opens the default page
            // built from the base URL and the suffix, and every other channel goes to the store.
            private void dispatchChoice() {
                switch (SdkConfig.MARKET_CHANNEL) {
                    case "web": {
                        listener.webPay(EmailValidator.buildPayUrl(ApiUrls.getPayWebBaseUrl(), webUrlSuffix));
                    }
                    break;
                    case "amazon":
                    case "google":
                    case "onestore":
                    default: {
                        listener.channelPay();
                    }
                    break;
                }
            }

            @Override
            public void onSuccess(String responseData) {
                // On the web channel a usable URL from the server wins, and an empty body opens
                // the default page. A non-empty body that fails or carries an invalid URL falls
                // through to the shared checks below. Those checks end in channelPay and, through
                // startChannelPay's default branch, in onCancel.
                switch (SdkConfig.MARKET_CHANNEL) {
                    case "web": {
                        // Web 渠道 Url
                        if (TextUtils.isEmpty(responseData)) {
                            // 空数据网页支付
                            listener.webPay(EmailValidator.buildPayUrl(ApiUrls.getPayWebBaseUrl(), webUrlSuffix));
                            return;
                        } else {
                            // 有数据网页支付
                            PayUrlResponse response
                                    = new PayUrlResponse(responseData, webUrlSuffix);
                            if (response.isSuccess()) {
                                String url = response.getPayUrl();
                                BlackLog.showLogD(LOG_TAG, "GetThirdUrlResponseData pay_url = " + url);
                                if (EmailValidator.isValidUrl(url)) {
                                    listener.webPay(url);
                                    return;
                                }
                            }
                        }
                    }
                    break;
                    case "amazon":
                    case "google":
                    case "onestore":
                    default:
                        break;
                }
                // On store channels the player gets a choice only when the server returns success
                // with a valid URL. An empty body, a refused state or a malformed URL leads
                // straight to the store purchase without asking.
                if (TextUtils.isEmpty(responseData)) {
                    listener.channelPay();
                } else {
                    PayUrlResponse response
                            = new PayUrlResponse(responseData, webUrlSuffix);
                    if (response.isSuccess()) {
                        String webPayUrl = response.getPayUrl();
                        BlackLog.showLogD(LOG_TAG, "GetThirdUrlResponse payUrl = " + webPayUrl);
                        if (EmailValidator.isValidUrl(webPayUrl)) {
                            listener.payChooseDialogPopup(webPayUrl);
                        } else {
                            listener.channelPay();
                        }
                    } else {
                        listener.channelPay();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                dispatchChoice();
            }

            @Override
            public void onCancel() {
                dispatchChoice();
            }
        });
    }

    //===================================================================================================================

    public interface ThreadResumer {
        /**
         * Handed to PurchaseListener.purchaseConsume so the consumer can wake the worker thread in
         * notifyOrderAndConsume once consumption has finished.
         */
        void resume();
    }

    /**
     * Callbacks of notifyOrderAndConsume. onSuccess comes on the worker thread, and
     * purchaseConsume comes on the UI thread. onFail comes on the caller's thread when the request
     * is null and on the worker thread otherwise. purchaseConsume must call resume on the given
     * ThreadResumer, or the worker keeps waiting in 30-second slices.
     */
    public interface PurchaseListener {
        void onSuccess(IabOrderInfo iabOrderInfo);

        void purchaseConsume(ThreadResumer resumer);

        void onFail(ErrorInfo errorInfo);
    }

    /**
     * Looks up product details on the current store. The wrapper forwards each result to callback
     * first and only then logs it, so logging never delays the caller. A map {"a"→"1","b"→"2"} is
     * logged as {a=1, b=2, } and a null map as "null".
     */
    public static void queryProducts(
            final Activity activity,
            final ArrayList<String> subProvide,
            final ISDK.Callback<HashMap<String, String>> callback) {

        final ISDK.Callback<HashMap<String, String>> productCallback = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(LOG_TAG, "getProducts Callback.onCancel()");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }

                BlackLog.showLogI(LOG_TAG, "getProducts Callback.onError() -> ", errorInfo);
            }

            @Override
            public void onSuccess(HashMap<String, String> stringStringHashMap) {
                if (callback != null) {
                    callback.onSuccess(stringStringHashMap);
                }

                StringBuilder builder = new StringBuilder("getProducts Callback.onSuccess() -> ");
                if (stringStringHashMap == null) {
                    builder.append("null");
                } else {
                    Set<String> keys = stringStringHashMap.keySet();
                    builder.append('{');
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            String value = stringStringHashMap.get(key);
                            builder.append(key).append('=').append(value).append(',').append(' ');
                        }
                    }
                    builder.append('}');
                }

                BlackLog.showLogI(LOG_TAG, builder);
            }
        };

        // Google uses getInAppProducts here. Unknown channels, web included, get onCancel at once.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "google": {
                GoogleApi.getInstance().getInAppProducts(activity, subProvide, productCallback);
            }
            break;
            case "onestore": {
                OneStoreApi.getInstance().queryInAppProducts(activity, subProvide, productCallback);
            }
            break;
            case "amazon": {
                AmazonApi.getInstance().queryInAppProducts(activity, subProvide, productCallback);
            }
            // 无 break, 继续回调 onCancel
            default: {
                productCallback.onCancel();
            }
            break;
        }
    }

    /**
     * Uses the same wrapper as queryProducts. Only Google uses parentSku, through getProducts,
     * while ONEStore and Amazon ignore it and run the plain query.
     */
    public static void queryProductsBySku(
            final Activity activity,
            final ArrayList<String> subProvide,
            final String parentSku,
            final ISDK.Callback<HashMap<String, String>> callback) {

        final ISDK.Callback<HashMap<String, String>> productCallback = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(LOG_TAG, "getProducts Callback.onCancel()");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }

                BlackLog.showLogI(LOG_TAG, "getProducts Callback.onError() -> ", errorInfo);
            }

            @Override
            public void onSuccess(HashMap<String, String> stringStringHashMap) {
                if (callback != null) {
                    callback.onSuccess(stringStringHashMap);
                }

                StringBuilder builder = new StringBuilder("getProducts Callback.onSuccess() -> ");
                if (stringStringHashMap == null) {
                    builder.append("null");
                } else {
                    Set<String> keys = stringStringHashMap.keySet();
                    builder.append('{');
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            String value = stringStringHashMap.get(key);
                            builder.append(key).append('=').append(value).append(',').append(' ');
                        }
                    }
                    builder.append('}');
                }

                BlackLog.showLogI(LOG_TAG, builder);
            }
        };

        switch (SdkConfig.MARKET_CHANNEL) {
            case "google": {
                GoogleApi.getInstance().getProducts(activity, subProvide, parentSku, productCallback);
            }
            break;
            case "onestore": {
                OneStoreApi.getInstance().queryInAppProducts(activity, subProvide, productCallback);
            }
            break;
            case "amazon": {
                AmazonApi.getInstance().queryInAppProducts(activity, subProvide, productCallback);
            }
            // 无 break, 继续回调 onCancel
            default: {
                productCallback.onCancel();
            }
            break;
        }
    }

    /**
     * 重传丢单
     */
    public static void resendPendingOrders(Context act) {
        // A null context does nothing. The application context is passed because the singleton
        // handler keeps the context from its first call for its whole life.
        if (act == null) {
            return;
        }
        OrderReissueHandler.getInstance(act.getApplicationContext()).work();
    }

    /**
     * 订单处理
     */
    public static void notifyOrderAndConsume(
            final Activity act,
            final PurchaseRequest currentRequest,
            final IabOrderInfo iabPayData,
            final PurchaseListener listener) {
        // With no request the listener fails at once on the caller's thread. Otherwise all network
        // work runs on a new thread and this method returns right away.
        if (currentRequest == null) {
            listener.onFail(ErrorCodes.REQUEST_NULL);
            return;
        }

        // The worker keeps its own pause flag and lock. purchaseConsume sets paused and posts the
        // consume call to the UI thread. The run loop then waits until the ThreadResumer clears
        // the flag, so the next server send happens only after consumption.
        final Thread t = new Thread() {
            private final Object lock = new Object();
            private boolean paused = false;
            final RechargeControl.ThreadResumer consumeListener = new RechargeControl.ThreadResumer() {
                public void resume() {
                    resumeThread();
                }
            };

            void pauseThread() {
                paused = true;
            }

            // The flag is cleared before notifying, so the loop in run sees false as soon as it
            // wakes.
            void resumeThread() {
                paused = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            // Each call waits at most 30 seconds, and run calls it again while paused is still
            // true. A resume that arrives before the wait begins is therefore not lost: the wait
            // times out and the loop sees the cleared flag.
            void onPause() {
                synchronized (lock) {
                    try {
                        lock.wait(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // paused is set before the post, so the worker cannot pass the wait in run before the
            // UI thread has even started consuming.
            void purchaseConsume() {
                pauseThread();

                act.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.purchaseConsume(consumeListener);
                    }
                });
            }

            // Polls the order state on the worker thread: one second of delay, then up to three
            // requests one second apart, stopping at the first success. Each failed poll calls
            // callback.onError, so one call can report several errors. Without request time, the
            // worst case is about 1 + 3 × 1 + 0.5 = 4.5 seconds.
            private void queryOrderStatus(final Activity activity, final IabOrderInfo iabOrderInfo,
                                          final ISDK.Callback<OrderStatusResponse> callback) {
                final boolean[] success = {false};
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                for (int i = 3; i > 0; i--) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String response = RequestSender.send(new OrderStatusRequest(
                            activity, iabOrderInfo.getUserId(), iabOrderInfo.getOrderId()));
                    if (TextUtils.isEmpty(response)) {
                        callback.onError(ErrorCodes.EMPTY_RESPONSE);
                    } else {
                        BaseEntity.Response _response = new BaseEntity.Response(response);
                        if (_response.isSuccess()) {
                            callback.onSuccess(new OrderStatusResponse(response));
                            success[0] = true;
                        } else {
                            callback.onError(_response.getError());
                        }
                    }
                    if (success[0]) {
                        break;
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When no poll succeeded, callback still gets onSuccess, with a response built
                // from a literal that carries state 1 and an empty data list. The caller's success
                // check then runs after three failed polls just as it would after a real success.
                if (!success[0]) {
                    callback.onSuccess(new OrderStatusResponse("{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}"));
                }
            }

            // Waits 1.5 seconds, then loops with two send attempts. The first notice, code 1, must
            // return state 1 before any send. Each failing notice is retried at once and does not
            // use up an attempt. Once the first notice succeeds, purchaseConsume pauses the loop
            // until the consumer resumes it.
            public void run() {
                final String payType = currentRequest.getPayType();
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                // For example, the first notice returns 1 and the purchase is consumed. The first
                // send returns 107 for a Google one-time item, so consume is requested again and
                // the loop pauses. The second send returns 1, which means success. Two non-1 sends
                // end the loop on the failure path.
                int remainingTimes = 2;
                int noticeState = 0;
                boolean isSuccess = false;
                while (remainingTimes > 0) {
                    while (paused) {
                        onPause();
                    }
                    if (1 != noticeState) {
                        // 首次通知未成功前不发送订单, 也不计入发送次数
                        noticeState = notifyServerFailure(act, currentRequest, 1, "First Notice of order");
                        if (1 == noticeState) {
                            purchaseConsume();
                        }
                        continue;
                    }
                    try {
                        // State 1 from the server means the order was accepted. The order is then
                        // polled, and the listener hears of success from this worker thread before
                        // the loop breaks.
                        int state = sendOrderToSdkServer(act, currentRequest);
                        isSuccess = (1 == state);
                        if (isSuccess) {
                            BlackLog.showLogE(LOG_TAG, "Time - Start = " + System.currentTimeMillis()
                                    + " platformOrderId:" + currentRequest.getOrderId());
                            queryOrderStatus(act, iabPayData, new ISDK.Callback<OrderStatusResponse>() {

                                @Override
                                public void onSuccess(OrderStatusResponse responseData) {
                                    BlackLog.showLogD(LOG_TAG, "getOrderQueryResult - onSuccess" + responseData.getRawResponse());
                                    if (responseData.isSuccess()) {
                                        listener.onSuccess(iabPayData);
                                        BlackLog.showLogE(LOG_TAG, "Time - End = " + System.currentTimeMillis());
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    BlackLog.showLogE(LOG_TAG, "getOrderQueryResult - onError error:" + errorInfo.toString());
                                }

                                @Override
                                public void onCancel() {
                                    BlackLog.showLogW(LOG_TAG, "getOrderQueryResult - onCancel");
                                }
                            });
                        } else {
                            // On a refused send, some states still lead to consuming the purchase:
                            // 107 for Google one-time items, 106 for ONEStore and 102 for Amazon.
                            // Web and Google subscriptions never consume here. The pause then
                            // holds the next attempt until consumption ends.
                            switch (payType) {
                                case "web":
                                    break;
                                case "google":
                                    if (!currentRequest.getProductId().startsWith("sub_")) {
                                        if (107 == state) {
                                            purchaseConsume();
                                        }
                                    }
                                    break;
                                case "onestore":
                                    if (106 == state) {
                                        purchaseConsume();
                                    }
                                    break;
                                case "amazon":
                                    if (102 == state) {
                                        purchaseConsume();
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // An exception while sending is reported with code -6008 through the
                        // application context and still uses up an attempt.
                        notifyServerFailure(act.getApplicationContext(), currentRequest, -6008, "NotifySDKServer Exception");
                        e.printStackTrace();
                    }
                    if (isSuccess) {
                        break;
                    }
                    remainingTimes--;
                }
                // After success the stored copy is removed, so OrderReissueHandler will not send
                // it again. Google subscriptions are instead saved into SubsResultDb from the
                // purchase JSON and signature. Database errors are only printed, and the method
                // returns either way without calling onFail.
                if (isSuccess) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        switch (payType) {
                            case "web":
                                break;
                            case "google":
                                if (currentRequest.getProductId().startsWith("sub_")) {
                                    new SubsResultDb(act).saveFromJson(currentRequest.getOriginalJson(), currentRequest.getPurchaseSignature());
                                } else {
                                    new UnlockDatabase(act).deleteOrder(currentRequest);
                                }
                                break;
                            case "onestore":
                                new OneStoreResultDbHelper(act).deleteOrder(currentRequest);
                                break;
                            case "amazon":
                                new PayResultDb(act).deleteOrder(currentRequest);
                                break;
                        }
                        return;
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        return;
                    }
                }
                // On the failure path the reissue handler is started so the stored purchase is
                // retried later. The server is then told with code -6009, and the listener
                // receives NOTIFY_RESULT_FAILED.
                BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                resendPendingOrders(act);

                notifyServerFailure(act.getApplicationContext(), currentRequest, -6009, "NotifyResult == false");

                listener.onFail(ErrorCodes.NOTIFY_RESULT_FAILED);
            }
        };
        t.start();
    }

    /**
     * 发送订单到服务器进行校验
     */
    public static int sendOrderToSdkServer(
            final Context context, PurchaseRequest request) {
        // Sends the purchase synchronously and returns the server state, or 0 for a null request.
        // RequestSender.send returns the response itself, so this call lasts as long as the
        // request and callers run it off the UI thread.
        if (request == null) {
            return 0;
        }
        String tradeSn = request.getOrderId();
        String response = RequestSender.send(request);
        BaseEntity.Response resp = new BaseEntity.Response(response);
        // On refusal, the server's state and message are echoed back through notifyServerFailure.
        // With no ErrorInfo this reports state 0 and an empty message.
        if (!resp.isSuccess()) {
            BlackLog.showLogE(LOG_TAG, "sendOrderToSdkServer -> notify fail");
            int state = 0;
            String msg = "";
            ErrorInfo error = resp.getError();
            if (error != null) {
                state = error.getState();
                msg = error.getMsg();
            }
            notifyServerFailure(context, request, state, msg);
        } else {
            BlackLog.showLogI(LOG_TAG, "sendOrderToSdkServer -> notify success");
            // The pay event is logged only after the server accepts the order, keyed by the order
            // id read before sending.
            logPayEvent(context, tradeSn);
        }
        return resp.getState();
    }

    /**
     * 通知服务器失败
     */
    public static int notifyServerFailure(final Context context, PurchaseRequest request,
                                          int errorCode, String errorMessage) {
        // Reports a state code and a message about the request through PayStateRequest and returns
        // the state of that report, not of the order. The code is sent as decimal text, so -6009
        // becomes "-6009". It is used for failures (-6008, -6009, server states) and also for the
        // first notice with code 1, whose returned state gates the run loop.
        String response = RequestSender.send(new PayStateRequest(context,
                request, errorCode + "", errorMessage));
        BaseEntity.Response resp = new BaseEntity.Response(response);
        return resp.getState();
    }

    /**
     * 角色vip请求
     */
    public static void queryRoleVip(Context context) {
        BlackLog.showLogD("queryRoleVip come ");
        // Runs only when DataCleaner reports all its data present and the request carries a user
        // id. The outcome is stored in DataCleaner as a flag instead of being returned.
        if (!DataCleaner.getInstance().isAllDataNotEmpty()) {
            BlackLog.showLogE(LOG_TAG, "RoleVipRequest AllDataNotEmpty false");
            return;
        }
        UserRequest request = new RoleReportSimpleRequest(context);
        if (!request.isHaveUserId()) {
            BlackLog.showLogE(LOG_TAG, "queryRoleVip user id is Empty");
            return;
        }
        RequestManager.getInstance().send(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String responseData) {
                BaseEntity.Response response = new BaseEntity.Response(responseData);
                // A successful response marks the role as VIP, and a refused state or a transport
                // error clears the flag. A cancel leaves the previous value in place.
                DataCleaner.getInstance().setRoleVip(response.isSuccess());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DataCleaner.getInstance().setRoleVip(false);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //===================================================================================================================

    private static void logPayEvent(final Context context, String tradeSn) {
        // Looks up the order's product, amount and amount type on the server and logs a Facebook
        // purchase event. Both failures and cancels are ignored, because the event is only a
        // record.
        if ((context == null)
                || TextUtils.isEmpty(tradeSn)) {
            return;
        }
        OrderQueryRequest orderQueryRequest = new OrderQueryRequest(context, tradeSn);
        RequestManager.getInstance().send(orderQueryRequest, new ISDK.Callback<String>() {

            @Override
            public void onSuccess(String responseData) {
                GoodsInfoResponse response = new GoodsInfoResponse(responseData);
                if (response.isSuccess()) {
                    String productId = response.getProductId();
                    String amount = response.getAmount();
                    String amountType = response.getAmountType();

                    BlackLog.showLogD(LOG_TAG, "payEventLogger -> productId:" + productId
                            + " amount:" + amount + " amountType:" + amountType);
                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            double amountValue = Double.parseDouble(amount);
                            Bundle parameters = new Bundle();

                            parameters.putString("product_id", productId);
                            parameters.putString("amount", amount);
                            parameters.putString("amount_type", amountType);
                            // Only positive amounts are logged: "4.99" logs 4.99, "0" is skipped
                            // and "abc" is caught as NumberFormatException. The value is always
                            // sent in the currency of Locale.US, which is US dollars, while the
                            // server's amount_type goes only into the parameters.
                            if (amountValue > 0) {
                                FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(context,
                                        amountValue, Currency.getInstance(Locale.US), parameters);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            BlackLog.showLogE(LOG_TAG, "Double.parseDouble(amount) NumberFormatException e = " + e.toString());
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // do-nothing
            }

            @Override
            public void onCancel() {
                // do-nothing
            }
        });
    }

    // 订单重发处理.

    private static class OrderReissueHandler {
        /**
         * Static, yet it is written only by the constructor, so it holds the context of the single
         * instance. sendOrderToSdkServer uses it for every reissued order.
         */
        private static Context appContext;
        private UnlockDatabase googleDb = null;
        private OneStoreResultDbHelper oneStoreDb = null;
        private PayResultDb amazonDb = null;
        private PayOrderDb payDb = null;
        private volatile static OrderReissueHandler instance;

        /**
         * Guards against a second drain loop; working() sets it and clears it again.
         */
        private volatile boolean working = false;
        /**
         * Turns false after any refused send in a pass and makes the next pass sleep first.
         */
        private volatile boolean tryAgain = true;
        /**
         * Passed to PayOrderDb.checkStatus so that the first pass of the first drain can be told
         * apart from later ones.
         */
        private volatile boolean firstTry = true;
        /**
         * Grows by one with each backoff wait and is never reset, so across the singleton's life
         * the waits are 90 s, 180 s, 270 s and so on.
         */
        private int multiple = 1;

        /**
         * 初始化支付处理器实例
         */
        private void initPayHandlers(Context context) {
            // All four stores are opened once with the context given to the singleton and are
            // reused by every pass.
            googleDb = new UnlockDatabase(context);
            oneStoreDb = new OneStoreResultDbHelper(context);
            amazonDb = new PayResultDb(context);
            payDb = new PayOrderDb(context);
        }

        /**
         * 重发谷歌订单
         */
        private void reissueGoogleOrders(ArrayList<PurchaseRequest> orders) {
            // For each stored Google purchase, PayOrderDb.checkStatus decides what happens: 1
            // means send it again, -1 means drop it, and any other value leaves it for a later
            // pass. A send that returns 1 deletes the record. Any other result turns tryAgain off,
            // and 107 also consumes the purchase rebuilt from the stored JSON and signature, while
            // the record stays in the database.
            if (orders != null && orders.size() > 0) {
                for (PurchaseRequest request : orders) {
                    int state = payDb.checkStatus(request, firstTry);
                    switch (state) {
                        case 1: {
                            // 可重发
                            int result = sendOrderToSdkServer(appContext, request);
                            if (1 == result) {
                                googleDb.deleteOrder(request);
                            } else {
                                tryAgain = false;
                                if (107 == result) {
                                    try {
                                        Purchase purchase = new Purchase(
                                                request.getOriginalJson(), request.getPurchaseSignature());
                                        PurchaseConsumeHelper.consumePurchase(purchase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;

                        case -1:
                            // 不可重发
                            googleDb.deleteOrder(request);
                            break;
                    }
                }
            }
        }

        /**
         * 重发 ONEStore 订单
         */
        private void reissueOneStoreOrders(ArrayList<PurchaseRequest> orders) {
            // Follows the same steps as the Google pass, using ONEStore records. State 106
            // consumes silently through OrderProcessor, and a JSON error while rebuilding
            // PurchaseData skips only the consume.
            if (orders != null && orders.size() > 0) {
                for (PurchaseRequest request : orders) {
                    int state = payDb.checkStatus(request, firstTry);
                    switch (state) {
                        case 1: {
                            // 可重发
                            int result = sendOrderToSdkServer(appContext, request);
                            if (1 == result) {
                                oneStoreDb.deleteOrder(request);
                            } else {
                                tryAgain = false;
                                if (106 == result) {
                                    try {
                                        PurchaseData data = new PurchaseData(
                                                request.getOriginalJson(), request.getPurchaseSignature());
                                        OrderProcessor.consumePurchaseSilently(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;

                        case -1:
                            // 不可重发
                            oneStoreDb.deleteOrder(request);
                            break;
                    }
                }
            }
        }

        /**
         * 重发 Amazon 订单
         */
        private void reissueAmazonOrders(ArrayList<PurchaseRequest> orders) {
            // Follows the same steps for Amazon records. Both 102 and 107 fulfill the receipt
            // rebuilt from the stored JSON and signature, and any exception there is only printed.
            if (orders != null && orders.size() > 0) {
                for (PurchaseRequest request : orders) {
                    int state = payDb.checkStatus(request, firstTry);
                    switch (state) {
                        case 1: {
                            // 可重发
                            int result = sendOrderToSdkServer(appContext, request);
                            if (1 == result) {
                                amazonDb.deleteOrder(request);
                            } else {
                                tryAgain = false;
                                if (102 == result || 107 == result) {
                                    try {
                                        ReceiptBuilder builder = new AmazonReceiptBuilder(
                                                request.getOriginalJson(), request.getPurchaseSignature());
                                        OrderUtils.fulfillReceipt(builder.build());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;

                        case -1:
                            // 不可重发
                            amazonDb.deleteOrder(request);
                            break;
                    }
                }
            }
        }

        private OrderReissueHandler(Context context) {
            appContext = context;
            initPayHandlers(context);
        }

        /**
         * Double-checked locking on the class, with a volatile field, creates a single handler.
         * The context of the first call is kept and the contexts of later calls are ignored.
         */
        public static OrderReissueHandler getInstance(Context context) {
            if (instance == null) {
                synchronized (OrderReissueHandler.class) {
                    if (instance == null) {
                        instance = new OrderReissueHandler(context);
                    }
                }
            }
            return instance;
        }

        /**
         * Returns at once, and the drain runs on a new thread. The check here is not synchronized,
         * so two quick callers can both start threads. Because working() is synchronized, the
         * second thread blocks until the first loop ends and then runs another pass over the
         * databases.
         */
        public void work() {
            if (working) {
                BlackLog.showLogW(LOG_TAG, "An Active Handler Thread for sending orders is already running,return");
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            working();
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }

        /**
         * Loops until all three stores report no records. A pass after any refused send first
         * sleeps multiple × 90 s, so three refusing passes in a row wait 90 s, 180 s and 270 s.
         * Each pass handles Google, then ONEStore, then Amazon, using the lists loaded at its
         * start.
         */
        public synchronized void working() {
            BlackLog.showLogD(LOG_TAG, "OrderReissueHandler working() called");
            if (working) {
                BlackLog.showLogW(LOG_TAG, "THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
                return;
            }
            working = true;
            while (true) {
                ArrayList<PurchaseRequest> googleOrders = googleDb.queryGoogleResults();
                ArrayList<PurchaseRequest> osOrders = oneStoreDb.loadOneStoreResults();
                ArrayList<PurchaseRequest> amazonOrders = amazonDb.loadAmazonResults();
                if ((googleOrders == null || googleOrders.size() <= 0)
                        && (osOrders == null || osOrders.size() <= 0)
                        && (amazonOrders == null || amazonOrders.size() <= 0)) {
                    break;
                }
                if (!tryAgain) {
                    try {
                        BlackLog.showLogD(LOG_TAG, "Thread.sleep -> multiple:" + multiple + " cycleTime:" + multiple * 90000L);
                        Thread.sleep(multiple++ * 90000L);
                    } catch (InterruptedException e) {
                    }
                }
                reissueGoogleOrders(googleOrders);
                reissueOneStoreOrders(osOrders);
                reissueAmazonOrders(amazonOrders);
                // After the first full pass, checkStatus receives firstTry false for every later
                // record, in this drain and in all later ones.
                firstTry = false;
            }
            BlackLog.showLogW(LOG_TAG, "NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
            working = false;
            // tryAgain is reset so the next drain starts its first pass without waiting. multiple
            // and firstTry keep their values.
            tryAgain = true;
        }

    }

}
