/*
 * Asks the Amazon purchasing service for the details of a list of skus and answers once, with
 * either a product map or an error. queryProducts registers an observer with ResponseRegistry,
 * then sends the request and keeps its requestId. The observer ignores answers to other requests.
 * It unregisters at its own answer and only then calls back.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.RequestId;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseObserver;
import com.welnemex.sdk.core.thirdparty.amazon.listener.ResponseRegistry;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * One product query. The answer is sku -> product JSON; each query listens under its own tag and
 * only to the answer of its own request.
 */
public class ProductQuery {

    private static final String TAG = "AZProductQuery";
    /**
     * Kept per instance; a second queryProducts on the same instance reuses the tag and overwrites
     * this id, so only the latest request is answered.
     */
    private RequestId requestId;

    public void queryProducts(Activity activity, ArrayList<String> skus, final ISDK.Callback<HashMap<String, String>> callback) {
        BlackLog.showLogD(TAG, "queryProducts -> skus:" + skus);
        // identityHashCode makes the tag distinct per instance, so two queries in flight do not
        // replace each other's observer.
        final String tag = TAG + "@" + System.identityHashCode(this);
        // Registered before the request, so the answer cannot arrive with nobody listening.
        ResponseRegistry.getInstance().register(tag, new ResponseObserver() {
            @Override
            public void onProductDataResponse(ProductDataResponse productDataResponse) {
                if (!productDataResponse.getRequestId().equals(requestId)) {
                    return;
                }
                // Unregistered before the callback is consulted, so the observer is removed even
                // when the callback is null.
                ResponseRegistry.getInstance().unregister(tag);
                ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
                BlackLog.showLogD(TAG, "onProductDataResponse -> status:" + status);
                if (callback == null) {
                    return;
                }
                if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                    HashMap<String, String> map = new HashMap<>();
                    // Only products the store returned become entries; a sku it did not return is
                    // absent from the map.
                    for (Map.Entry<String, Product> entry : productDataResponse.getProductData().entrySet()) {
                        map.put(entry.getKey(), entry.getValue().toJSON().toString());
                    }
                    callback.onSuccess(map);
                } else {
                    // Failures share the state of the Amazon purchase failures.
                    callback.onError(new ErrorInfo(-5311, "ProductData " + status));
                }
            }
        });
        // The skus are copied into a set, so a duplicate sku is sent once.
        requestId = PurchasingService.getProductData(new HashSet<>(skus));
    }
}
