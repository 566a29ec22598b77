/*
 * Recovers Google Play purchases that were never reported or consumed. resubmitOrder is the entry
 * point: if the shared BillingClient is ready it queries right away, and otherwise it builds a new
 * client and queries from the setup callback. For one-time products, a purchase with neither a
 * payload order id nor a Google order id is held in the purchases list, one per product, and its
 * SkuDetails are fetched into a cache. Every other one-time purchase goes to
 * PurchaseConsumeHelper.insertOrder, after which RechargeControl resends pending orders.
 * Subscriptions whose state changed are sent to the server on a background thread.
 * PurchaseConsumeHelper reuses the client through getBillingClient, and RedeemPromoHelper reads
 * getPurchases.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MissedOrderRemedialer {
    private static final String tag = "GPOrderMissedRemedialer";
    /**
     * Created lazily by getInstance and shared, so the billing client built here is the one
     * PurchaseConsumeHelper consumes with.
     */
    private static MissedOrderRemedialer instance;
    
    // 未消耗购买列表
    private List<Purchase> purchases;
    /**
     * Maps product id to SkuDetails and is filled asynchronously by querySkuDetails. It stays null
     * until the first non-empty successful response, so getSkuDetails returns null before then.
     */
    private HashMap<String, SkuDetails> skuDetailsCache;
    /**
     * Replaced by each setupBillingClient call and null until the first one. Consumption in
     * PurchaseConsumeHelper only runs once this client is ready.
     */
    private BillingClient billingClient;
    
    private MissedOrderRemedialer() {
    }
    
    /**
     * 双重验证获取单例对象
     */
    public static MissedOrderRemedialer getInstance() {
        if (instance == null) {
            synchronized (MissedOrderRemedialer.class) {
                if (instance == null)
                    instance = new MissedOrderRemedialer();
            }
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void queryUnConsumedPurchases(Context ctx) {
        BlackLog.showLogD("---queryUnConsumePurchases starts---");
        // The deprecated query returns its result directly, so the list can be read on the next
        // line; "inapp" limits it to one-time products.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        
        // The list is rebuilt only on response 0, the library's OK code. On any other code the
        // list from the previous successful query stays visible through getPurchases.
        if (purchasesResult.getResponseCode() == 0) {
            purchases = null;
            purchases = new ArrayList<>();
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            // With no purchases the list stays empty, and neither the SkuDetails query nor the
            // resend runs.
            if (purchasesList != null && purchasesList.size() > 0) {
                //Save every item into database
                UnlockDatabase helper = new UnlockDatabase(ctx);
                for (Purchase purchase : purchasesList) {
                    if (purchase == null) {
                        continue;
                    }
                    
                    String productId = purchase.getSku();
                    String payloadOrderId = GoogleApi.getInstance().
                            convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                    // A purchase with no payload order id and no Google order id, but with a
                    // product id, is held for promo redemption and not stored. For example, with
                    // two such purchases of product A, the first is added and skips the database,
                    // while the second finds A already in the list and falls through to
                    // insertOrder.
                    if (TextUtils.isEmpty(payloadOrderId) &&
                            TextUtils.isEmpty(purchase.getOrderId()) &&
                            !TextUtils.isEmpty(productId)) {
                        boolean isProMSkuContained = false;
                        for (Purchase p : purchases) { // 同一productId只保留一个
                            if (productId.equals(p.getSku())) {
                                isProMSkuContained = true;
                                break;
                            }
                        }
                        if (!isProMSkuContained) {
                            purchases.add(purchase);
                            continue;
                        }
                    }
                    // This call passes no order info. In insertInappOrder a purchase without a
                    // payload order id therefore returns without being stored, and products
                    // starting with "sub_" are skipped.
                    PurchaseConsumeHelper.insertOrder(ctx, purchase, helper);
                }
                // Must run after the loop, because it builds its SKU list from the purchases the
                // loop just kept.
                querySkuDetails();
                
                // 重发一下
                RechargeControl.resendPendingOrders(ctx);
            }
        }
    }
    
    /**
     * Returns the live list, not a copy. It is null until the first successful in-app query and is
     * replaced on each later one.
     */
    public List<Purchase> getPurchases() {
        return purchases;
    }
    
    /**
     * Builds a new client on every call, ending the one before. Purchase updates are ignored
     * because this client only queries and consumes. Queries start from onBillingSetupFinished
     * because the client cannot be used before setup finishes.
     */
    private void setupBillingClient(final Context ctx) {
        // Any exception while building or connecting is only logged. billingClient keeps whatever
        // value was assigned last.
        try
        {
            if (billingClient != null)
                billingClient.endConnection();
            billingClient= BillingClient.newBuilder(ctx)
                                        .enablePendingPurchases().setListener(new PurchasesUpdatedListener()
            {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
                {
                
                }
            }).build();
            
            billingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    
                    final int billingResponseCode = billingResult.getResponseCode();
                    if (billingResponseCode == 0)
                    {
                        
                        // The billing client is ready. You can query purchases here.
                        BlackLog.showLogD(tag, "startConnection -> onBillingSetupFinished " + "billingResponseCode: " + billingResponseCode);
                        // In-app purchases are handled before subscriptions, on the callback
                        // thread. On a non-zero code the client is left built but not ready, so
                        // the next resubmitOrder builds another.
                        queryUnConsumedPurchases(ctx);
                        
                        querySubsPurchases(ctx);
                    }
                    else
                    {
                        
                        BlackLog.showLogE(tag, "startConnection -> onBillingSetupFinished " + "billingResponseCode: " + billingResponseCode);
                    }
                }
    
                // Nothing reconnects here. The client is then not ready, so the next resubmitOrder
                // goes through setupBillingClient again.
                @Override
                public void onBillingServiceDisconnected()
                {
                    // 失去连接
                    BlackLog.showLogD(tag, "startConnection -> onBillingServiceDisconnected ");
                }
            });
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            BlackLog.showLogE("exception when setup");
        }
    }
    
    public void resubmitOrder(Context context) {
        BlackLog.showLogD("---resubmitOrder starts---");
        BlackLog.showLogD("---exists orders to resubmit");
        BlackLog.showLogD("---google iab starts to set up---");
        // A ready client is reused. A client that is null, still connecting or disconnected is
        // replaced, and the queries then run later from onBillingSetupFinished.
        if (billingClient != null && billingClient.isReady()) {
            queryUnConsumedPurchases(context);
            
            querySubsPurchases(context);
            
        } else {
            setupBillingClient(context);
        }
    }

    private void querySubsPurchases(final Context ctx) {
        BlackLog.showLogD("---querySubsPurchases starts---");
    
        // The query runs on the caller's thread. Only the per-purchase database and network work
        // moves to the new thread below.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");
        if (queryPurchases.getResponseCode() != 0)
            {BlackLog.showLogW(tag, "querySubsPurchases queryPurchases.getResponseCode() != BillingResponse.OK");return;}
        
        final List<Purchase> purchasesList = queryPurchases.getPurchasesList();
        if (purchasesList == null)
            {BlackLog.showLogW(tag, "querySubsPurchases purchasesList == null");return;}
        
        // An empty list, like a failed query or a null list, ends the method with only a warning
        // log.
        final int size = purchasesList.size();
        if (size <= 0)
        {BlackLog.showLogW(tag, "querySubsPurchases purchasesList.size() <= 0");return;}
        
        // The thread is not joined, so resubmitOrder returns before any subscription has been
        // sent.
        new Thread(new Runnable()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void run()
            {
                SubsResultDb subsResultDb = new SubsResultDb(ctx);
                for (int i = 0; i < size; i++)
                {
                    final Purchase purchase = purchasesList.get(i);
                    if (purchase == null) {continue;}
                    BlackLog.showLogD(tag, "querySubsPurchases purchase : " + purchase.toString() + " index:" + i);
                    
                    // Only purchases whose state differs from what SubsResultDb holds are sent;
                    // unchanged ones are skipped without a request.
                    final boolean isStateChangeOrder = subsResultDb.needsUpdate(purchase);
                    BlackLog.showLogD(tag, "querySubsPurchases isStateChangeOrder:" + isStateChangeOrder);
                    if (isStateChangeOrder) {
                        String payloadOrderId = GoogleApi.getInstance().
                                convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
                        PurchaseRequest info = new PurchaseRequest(ctx,
                                                                   payloadOrderId,
                                                                   purchase.getOriginalJson(),
                                                                   purchase.getSignature(),
                                                                   "google");
                        // Only a return value of 1 counts as success. The purchase is saved only
                        // then, so a failed send is not recorded and is compared again on the next
                        // run.
                        boolean sendSuccess = 1 == RechargeControl.sendOrderToSdkServer(ctx, info);
                        if (sendSuccess) {
                            subsResultDb.savePurchase(purchase);
                        }
                    }
                }
            }
        }).start();
        
    }
    
    /**
     * Returns null for an empty product id, before the cache exists, or for a product whose
     * details were never loaded.
     */
    public SkuDetails getSkuDetails(String productId) {
        SkuDetails skuDetails = null;
        if (skuDetailsCache != null && !TextUtils.isEmpty(productId)) {
            skuDetails = skuDetailsCache.get(productId);
        }
        
        return skuDetails;
    }
    
    /**
     * May return null before the first setup, or a client that is not ready. PurchaseConsumeHelper
     * checks isReady before consuming.
     */
    public BillingClient getBillingClient()
    {
        return billingClient;
    }
    
    private void querySkuDetails() {
        BlackLog.showLogD("---queryPurchasesInfo starts---");
        // The method returns early when nothing was kept, so no request is made with an empty SKU
        // list.
        if (purchases == null || !(purchases.size() > 0)) {
            return;
        }
        
        // 获取所有购买的商品的明细
        List<String> skuList = new ArrayList<>();
        // Each product id appears at most once here, because the loop in queryUnConsumedPurchases
        // keeps one purchase per product.
        for (Purchase p : purchases) {
            String sku = p.getSku();
            if (TextUtils.isEmpty(sku)) {
                continue;
            }
            skuList.add(sku);
        }
        
        // The type matches the "inapp" purchase query, so the details returned belong to the same
        // one-time products.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build();
        
        // The response arrives later, on the library's callback. Until then getSkuDetails does not
        // see these products.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                final int billingResponseCode = billingResult.getResponseCode();
    
                if (billingResponseCode == 0)
                {
                    BlackLog.showLogI(tag, "SkuInappDetailsList -> load response success");
                    if (skuDetailsList == null || !(skuDetailsList.size() > 0)) {
                        BlackLog.showLogE(tag, "SkuInappDetailsList -> skuDetailsList == null || skuDetailsList.size() <= 0");
                        return;
                    }
                    BlackLog.showLogI(tag, "skuDetailsList -> size: " + skuDetailsList.size());
                    // Entries build up across queries. A product seen again has its old details
                    // replaced by the new ones.
                    if (skuDetailsCache == null) {
                        skuDetailsCache = new HashMap<String, SkuDetails>();
                    }
                    
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails == null) {continue;}
                        String productId = skuDetails.getSku();
                        if (skuDetailsCache.containsKey(productId)) {
                            skuDetailsCache.remove(productId);
                        }
                        skuDetailsCache.put(productId, skuDetails);
                    }
                } else
                {
                    BlackLog.showLogE(tag, "SkuInappDetailsList -> load response fail!");
                }
            }
        });
    }
}
