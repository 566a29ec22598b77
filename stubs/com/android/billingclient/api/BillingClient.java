/*
 * Stand-in for Google Play Billing (the 3.x client the project calls), which no registry serves as
 * a jar. No billing service is rebuilt: the client connects at once, answers product queries for
 * the asked skus with plain prices, and answers every purchase flow (and price-change confirmation)
 * USER_CANCELED with nothing owned. Only a test's own call to setPaidForTest(true) makes later
 * purchase flows answer paid; such a purchase is then reported owned (queryPurchases) until it is
 * consumed. Every listener is answered on the main thread, as the real client does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.widget.Toast;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only part of Play Billing's codes; this stub never answers errors such as
     * SERVICE_DISCONNECTED or BILLING_UNAVAILABLE.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases owned on this device, shared by every client as the store's state. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;

    /**
     * For tests only: true makes every later purchase flow answer paid; false (the default)
     * answers unpaid again and forgets the owned purchases.
     */
    public static synchronized void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
        if (!answerPaid) {
            owned.clear();
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks: Play Billing's build throws when no listener is set or
         * enablePendingPurchases was not called, and here that call does nothing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Never fails and never later calls onBillingServiceDisconnected, unlike Play Billing, which
     * binds to the Play service and can lose it.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers OK even before startConnection or after endConnection, where Play Billing answers
     * SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (skuType.equals(purchase.getSkuType())) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        try {
            // Every asked sku gets details at the same price, even one the store would not know
            // and Play Billing would leave out.
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", "$0.99");
                json.put("price_amount_micros", 990000);
                json.put("price_currency_code", "USD");
                json.put("title", sku);
                json.put("description", sku);
                list.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.skuDetails;
        final List<Purchase> purchases = new ArrayList<>();
        int code = BillingResponseCode.USER_CANCELED;
        synchronized (BillingClient.class) {
            if (paid) {
                code = BillingResponseCode.OK;
                for (Purchase purchase : owned) {
                    if (purchase.getSku().equals(skuDetails.getSku())) {
                        code = BillingResponseCode.ITEM_ALREADY_OWNED;
                    }
                }
                if (code == BillingResponseCode.OK) {
                    Purchase purchase = newPurchase(skuDetails, params);
                    owned.add(purchase);
                    purchases.add(purchase);
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        if (code == BillingResponseCode.USER_CANCELED) {
            // Where the store would show its purchase sheet, the player is told why nothing is paid.
            Toast.makeText(activity, "Google Play billing is not available here: the purchase was not paid", Toast.LENGTH_LONG).show();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private Purchase newPurchase(SkuDetails skuDetails, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", skuDetails.getSku());
            json.put("type", skuDetails.getType());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", SkuType.SUBS.equals(skuDetails.getType()));
            json.put("acknowledged", false);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            // An empty signature, where each Play purchase comes signed.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    owned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  final PriceChangeConfirmationListener confirmationListener) {
        final int code;
        synchronized (BillingClient.class) {
            code = paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                confirmationListener.onPriceChangeConfirmationResult(new BillingResult(code));
            }
        });
    }
}
