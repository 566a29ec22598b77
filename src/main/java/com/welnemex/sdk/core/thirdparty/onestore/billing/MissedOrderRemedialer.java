/*
 * Recovers ONE store in-app purchases that were bought but never consumed: it queries them,
 * records each one as a missed order through OrderProcessor, then asks RechargeControl to resend
 * pending orders. resubmitOrder is the entry point; the first call builds and connects the
 * PurchaseClient and queries only after setup reports success, while later calls query at once
 * with the kept client. The client is assigned before the connection result arrives, so later
 * calls query with it whatever setup reported. The same client is handed out by getPurchaseClient,
 * and OrderProcessor consumes purchases through it, so consumption there needs this connection to
 * exist first.
 */
package com.welnemex.sdk.core.thirdparty.onestore.billing;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

/**
 * 1.查询消耗型
 * 2.查询未消耗商品
 * 3.根据返回Json创建订单入库补单
 */
public class MissedOrderRemedialer {
    private static final String TAG = "OSOrderMissedRemedialer";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static MissedOrderRemedialer instance;
    /**
     * Set only by connectPurchaseClient and never cleared in this class; OrderProcessor reads it
     * through getPurchaseClient.
     */
    private PurchaseClient purchaseClient;

    private MissedOrderRemedialer() {

    }

    /**
     * The first null check skips the lock once the instance exists; the second check inside the
     * lock stops two threads that both passed the first check from each constructing one.
     */
    public static MissedOrderRemedialer getInstance() {
        if (instance == null) {
            synchronized (MissedOrderRemedialer.class) {
                if (instance == null) {
                    instance = new MissedOrderRemedialer();
                }
            }
        }
        return instance;
    }

    private void queryUnConsumePurchases(Context ctx) {
        BlackLog.showLogD(TAG, "---queryUnConsumePurchases starts---");
        // Only the "inapp" product type is queried, so subscription purchases are never recovered
        // here.
        purchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchaseList) {

                if (iapResult == null) {
                    BlackLog.showLogW(TAG, "queryProducts onError -> Null");
                    return;
                }
                if (iapResult.getResponseCode() == 0){
                    BlackLog.showLogD(TAG, "PurchasesResult -> onSuccess " + "ProductType: " + "inapp" + "List<PurchaseData>" + " :" + purchaseList);

                    // A null or empty list writes nothing and does not trigger a resend.
                    if (purchaseList != null && purchaseList.size() > 0) {
                        // One helper is shared by the whole loop and passed down, so
                        // insertOrderToDB does not open a new one for each purchase.
                        OneStoreResultDbHelper dbHelper = new OneStoreResultDbHelper(ctx);
                        for (PurchaseData purchaseData : purchaseList) {
                            if (purchaseData == null) continue;

                            // The missed-order path passes no IabOrderInfo, so a purchase with no
                            // developer payload produces no record.
                            OrderProcessor.insertMissedOrder(ctx, purchaseData, dbHelper);
                        }
                        // The resend runs once, after every purchase in the list has been written.
                        RechargeControl.resendPendingOrders(ctx);
                    }
                }else {
                    BlackLog.showLogE(TAG, "queryPurchasesAsync onError");
                }
            }
        });
    }

    public void resubmitOrder(Context context) {
        BlackLog.showLogD(TAG, "---resubmitOrder starts---");
        if (purchaseClient == null) {
            connectPurchaseClient(context);
        }else {
            queryUnConsumePurchases(context);
        }
    }

    public PurchaseClient getPurchaseClient() {
        return purchaseClient;
    }

    private void connectPurchaseClient(final Context ctx) {
        try {
            // An exception from build or startConnection is only logged at the catch; if build
            // throws, purchaseClient stays null and the next resubmitOrder tries to connect again.
            purchaseClient = PurchaseClient.newBuilder(ctx).setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
            purchaseClient.startConnection(new PurchaseClientStateListener() {
                public void onServiceDisconnected() {
                    BlackLog.showLogI(TAG, "Service disconnected");
                }

                @Override
                public void onSetupFinished(IapResult iapResult) {
                    if (iapResult == null) {
                        BlackLog.showLogW(TAG, "launchLoginFlowAsync onError -> Null");
                        return;
                    }
                    switch (iapResult.getResponseCode()) {
                        case 0:
                            BlackLog.showLogD(TAG, "Service connected");
                            // The query waits for a successful setup, since it needs a connected
                            // client.
                            queryUnConsumePurchases(ctx);
                            break;
                        // Codes 10 and 11 log the update warning and then carry on into the
                        // default branch; no query is made for them or for any other non-zero
                        // code.
                        case 10:
                        case 11:
                            BlackLog.showLogW(TAG, "connect onError, 需要更新ONE store客户端");
                        default:
                            BlackLog.showLogE(TAG, "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "exception when setup");
        }
    }

}
