/*
 * Walks the Amazon purchase updates page by page to recover consumable purchases, then asks
 * RechargeControl to resend pending orders. resubmitOrder registers an observer with
 * ResponseRegistry under a fixed tag and only then issues the first query. The observer follows
 * the requestId field from page to page and unregisters itself when the walk ends.
 * ResponseRegistry.init must have run first, or no answer arrives and the observer stays
 * registered.
 */
package com.welnemex.sdk.core.thirdparty.amazon.billing;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.thirdparty.amazon.iap.OrderUtils;
import com.welnemex.sdk.core.thirdparty.amazon.iap.PayResultDb;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseObserver;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseRegistry;

import java.util.List;

/**
 * 1.查询未履约的消耗型收据
 * 2.收据写入DB补单
 * 3.重发待处理订单
 */
public class AmazonOrderRemedialer {

    private static final String TAG = "AZOrderRemedialer";
    /**
     * Created lazily once; because the observer tag is fixed, a second resubmitOrder replaces the
     * running walk's observer and requestId.
     */
    private static AmazonOrderRemedialer instance;
    /**
     * The request whose answer is awaited; answers to other parties' queries are left to them.
     */
    private RequestId requestId;

    private AmazonOrderRemedialer() {
    }

    public static AmazonOrderRemedialer getInstance() {
        if (instance == null) {
            synchronized (AmazonOrderRemedialer.class) {
                if (instance == null) {
                    instance = new AmazonOrderRemedialer();
                }
            }
        }
        return instance;
    }

    /**
     * Each active consumable receipt is stored through OrderUtils.saveOrder (only one tied to a
     * cached SDK order is written), page by page; pending orders are then resent once for the
     * whole batch.
     */
    public void resubmitOrder(Context context) {
        BlackLog.showLogD(TAG, "---resubmitOrder starts---");
        // The observer keeps the application context for the database and the resend, since it
        // outlives any activity passed in.
        final Context appContext = context.getApplicationContext();
        ResponseRegistry.getInstance().register(TAG, new ResponseObserver() {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                // The registry hands every purchase-updates answer to every observer, so answers
                // to other requests are ignored here.
                if (!response.getRequestId().equals(requestId)) {
                    return;
                }
                BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse -> status:" + response.getRequestStatus());
                // A failed page ends the walk without resending pending orders.
                if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                    ResponseRegistry.getInstance().unregister(TAG);
                    return;
                }
                List<Receipt> receipts = response.getReceipts();
                if (receipts != null && receipts.size() > 0) {
                    PayResultDb db = new PayResultDb(appContext);
                    for (Receipt receipt : receipts) {
                        // Canceled receipts and entitlements or subscriptions are skipped; only
                        // active consumables are stored.
                        if (receipt.isCanceled() || receipt.getProductType() != ProductType.CONSUMABLE) {
                            continue;
                        }
                        OrderUtils.saveOrder(appContext, receipt, response.getUserData(), db);
                    }
                }
                // Example: with two pages, the first answer stores its receipts and asks for the
                // next page under a new requestId; the second answer, with hasMore false,
                // unregisters and resends pending orders once.
                if (response.hasMore()) {
                    requestId = PurchasingService.getPurchaseUpdates(false);
                    return;
                }
                ResponseRegistry.getInstance().unregister(TAG);
                RechargeControl.resendPendingOrders(appContext);
            }
        });
        // False asks for the updates without resetting to the full purchase history.
        requestId = PurchasingService.getPurchaseUpdates(false);
    }
}
