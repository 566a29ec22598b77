/*
 * Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap), which is served only
 * inside Amazon's Appstore SDK: the members the project calls. It answers as a store where the one
 * local user owns nothing, every asked sku is a consumable at a plain price ($0.99, as the Google
 * Play Billing stand-in prices) and every purchase is cancelled (FAILED); answers reach the
 * registered listener on the main thread, later, as the service's do.
 * Only a test's own call makes purchases paid: setPaidForTest(true). A paid purchase gives a new
 * consumable receipt, owned (returned by getPurchaseUpdates) until notifyFulfillment FULFILLED;
 * getUnfulfilledForTest() shows what is still owned.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PurchasingService {

    /** No live store stands behind this stand-in. */
    public static boolean IS_SANDBOX_MODE = true;

    private static final UserData LOCAL_USER = new UserData("amzn1.account.LOCAL_USER", "US");
    private static final List<Receipt> unfulfilled = new ArrayList<>();
    private static PurchasingListener listener;
    private static boolean paid;
    private static int receiptCount;

    private PurchasingService() {
    }

    /** Test hook: true makes every later purchase paid; false (the default) cancels them. */
    public static synchronized void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** Test view: the receipts bought and not yet fulfilled. */
    public static synchronized List<Receipt> getUnfulfilledForTest() {
        return new ArrayList<>(unfulfilled);
    }

    /** The one listener all answers go to; a later call replaces it. */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** Answers each asked sku with a consumable product at the plain price. */
    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final HashMap<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku, ProductType.CONSUMABLE, "$0.99"));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(requestId,
                        ProductDataResponse.RequestStatus.SUCCESSFUL, products));
            }
        });
        return requestId;
    }

    /** Answers the receipts owned and not fulfilled, all on one page. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        // reset is ignored: every call answers all unfulfilled receipts, whereas Amazon's service,
        // given false, answers only what changed since the last call.
        final RequestId requestId = new RequestId();
        final List<Receipt> receipts = getUnfulfilledForTest();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, LOCAL_USER,
                        receipts, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        Receipt receipt = null;
        synchronized (PurchasingService.class) {
            if (paid) {
                receipt = new ReceiptBuilder()
                        .setReceiptId("local-receipt-" + (++receiptCount) + "-" + System.currentTimeMillis())
                        .setSku(sku)
                        .setProductType(ProductType.CONSUMABLE)
                        .setPurchaseDate(new Date())
                        .build();
                unfulfilled.add(receipt);
            }
        }
        final Receipt answer = receipt;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(requestId, LOCAL_USER, answer,
                        answer != null ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED));
            }
        });
        return requestId;
    }

    /** FULFILLED consumes the receipt: it is no longer owned. */
    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result != FulfillmentResult.FULFILLED) {
            return;
        }
        Iterator<Receipt> it = unfulfilled.iterator();
        while (it.hasNext()) {
            if (it.next().getReceiptId().equals(receiptId)) {
                it.remove();
            }
        }
    }

    /** Answers on the main thread; with no listener registered the answer is lost. */
    private static void post(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    answer.run();
                }
            }
        });
    }
}
