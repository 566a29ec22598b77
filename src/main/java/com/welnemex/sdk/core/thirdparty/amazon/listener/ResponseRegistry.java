/*
 * Fans the answers of the Amazon purchasing service out to any number of tagged ResponseObserver
 * instances. init registers this object as the service's listener, and register and unregister
 * change the observer map under a lock. Each answer method copies the map's values and calls the
 * matching observer method on each, in registration order. Observers filter answers themselves, as
 * ProductQuery and AmazonOrderRemedialer do by request id.
 */
package com.welnemex.sdk.core.thirdparty.amazon.listener;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.black.tools.log.BlackLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The one listener of the Amazon purchasing service. Every answer is handed to each observer
 * registered at that moment; an observer is kept under its tag, so a second register with the same
 * tag replaces the first.
 */
public class ResponseRegistry implements PurchasingListener {

    private static final String TAG = "ResponseRegistry";
    private static ResponseRegistry instance;
    /**
     * Insertion ordered: re-registering a tag replaces the observer but keeps the tag's first
     * position, so delivery order follows first registration.
     */
    private final LinkedHashMap<String, ResponseObserver> observers = new LinkedHashMap<>();

    private ResponseRegistry() {
    }

    public static ResponseRegistry getInstance() {
        if (instance == null) {
            synchronized (ResponseRegistry.class) {
                if (instance == null) {
                    instance = new ResponseRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this registry with the purchasing service. Until then no answer is delivered.
     */
    public void init(Context context) {
        BlackLog.showLogD(TAG, "init() registerListener");
        // Only the application context is handed to the service, whatever context the caller
        // passes.
        PurchasingService.registerListener(context.getApplicationContext(), this);
    }

    public void register(String tag, ResponseObserver observer) {
        synchronized (observers) {
            // Replaces any observer already under the tag, which is how a repeated query or walk
            // supersedes the old one.
            observers.put(tag, observer);
        }
    }

    public void unregister(String tag) {
        synchronized (observers) {
            observers.remove(tag);
        }
    }

    /**
     * A copy, because an observer may unregister itself while the answer is being handed out.
     */
    private List<ResponseObserver> currentObservers() {
        synchronized (observers) {
            // The copy is taken under the lock, so an observer registered during delivery gets
            // only later answers, and one removed during delivery still receives the current one.
            return new ArrayList<>(observers.values());
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        // Not logged, unlike the other answers, but passed to all observers in the same way.
        for (ResponseObserver observer : currentObservers()) {
            observer.onUserDataResponse(userDataResponse);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        BlackLog.showLogD(TAG, "onProductDataResponse -> requestId:" + productDataResponse.getRequestId());
        for (ResponseObserver observer : currentObservers()) {
            observer.onProductDataResponse(productDataResponse);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        BlackLog.showLogD(TAG, "onPurchaseResponse -> requestId:" + purchaseResponse.getRequestId());
        for (ResponseObserver observer : currentObservers()) {
            observer.onPurchaseResponse(purchaseResponse);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse -> requestId:" + purchaseUpdatesResponse.getRequestId());
        for (ResponseObserver observer : currentObservers()) {
            observer.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
        }
    }
}
