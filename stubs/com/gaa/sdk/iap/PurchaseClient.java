/*
 * Stand-in for ONE store's in-app purchase client (com.gaa.sdk.iap), served only as an AAR: the
 * members the project calls. It answers as a store where the local user is logged in, owns
 * nothing, every asked product is listed, of the type asked, at a plain price ($0.99, as the Google
 * Play Billing stand-in prices), and every purchase is cancelled by the user. Answers come
 * on the main thread, later, as the client's do. What is owned is shared by all clients, as it
 * lives in the store.
 * Only a test's own call makes purchases paid: setPaidForTest(true). A paid purchase is owned
 * (queryPurchasesAsync lists it) until it is consumed; getOwnedForTest() shows what is owned.
 */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PurchaseClient {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean paid;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: true makes every later purchase paid; false (the default) cancels them. */
    public static synchronized void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** Test view: the purchases owned and not yet consumed. */
    public static synchronized List<PurchaseData> getOwnedForTest() {
        return new ArrayList<>(owned);
    }

    /**
     * Always reports setup as finished with OK, even where the store app is absent, which the
     * store's client reports as a failed setup.
     */
    public void startConnection(final PurchaseClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IapResult(RESULT_OK, "OK"));
            }
        });
    }

    /**
     * Does nothing here, while the store's client ends its connection to the store service.
     */
    public void endConnection() {
    }

    public void launchLoginFlowAsync(Activity activity, final IapResultListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(new IapResult(RESULT_OK, "OK"));
            }
        });
    }

    public void launchUpdateOrInstallFlow(Activity activity, final IapResultListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(new IapResult(RESULT_OK, "OK"));
            }
        });
    }

    /**
     * The product type is ignored: every owned purchase is listed whatever its type, while ONE
     * store answers only purchases of the type asked.
     */
    public void queryPurchasesAsync(String productType, final PurchasesListener listener) {
        final List<PurchaseData> purchases = getOwnedForTest();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(new IapResult(RESULT_OK, "OK"), purchases);
            }
        });
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener listener) {
        final List<ProductDetail> details = new ArrayList<>();
        try {
            for (String productId : params.getProductIdList()) {
                JSONObject json = new JSONObject();
                json.put("productId", productId);
                json.put("type", params.getProductType());
                json.put("price", "$0.99");
                details.add(new ProductDetail(productId, json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new IapResult(RESULT_OK, "OK"), details);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown. The outcome comes only through the
     * listener given to the builder.
     */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        PurchaseData purchase = null;
        synchronized (PurchaseClient.class) {
            if (paid) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "LOCAL-ONESTORE-" + (++orderCount) + "-" + System.currentTimeMillis());
                    json.put("packageName", context.getPackageName());
                    json.put("productId", params.getProductId());
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("developerPayload", params.getDeveloperPayload());
                    purchase = new PurchaseData(json.toString(), "");
                    owned.add(purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final PurchaseData answer = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener == null) {
                    return;
                }
                if (answer != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new IapResult(RESULT_OK, "OK"), Collections.singletonList(answer));
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(new IapResult(RESULT_USER_CANCELED, "user canceled"), null);
                }
            }
        });
        return new IapResult(RESULT_OK, "OK");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeListener listener) {
        final PurchaseData purchase = params.getPurchaseData();
        boolean removed = false;
        synchronized (PurchaseClient.class) {
            Iterator<PurchaseData> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getOrderId().equals(purchase.getOrderId())) {
                    it.remove();
                    removed = true;
                }
            }
        }
        final IapResult result = removed ? new IapResult(RESULT_OK, "OK") : new IapResult(RESULT_ITEM_NOT_OWNED, "item not owned");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, purchase);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** The licence key would check the store's signatures; the stand-in signs nothing. */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }
}
