/*
 * Base type for a party listening to Amazon purchasing answers through ResponseRegistry; each
 * method receives one kind of answer and does nothing by default.
 */
package com.welnemex.sdk.core.thirdparty.amazon.listener;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * One party waiting for answers of the Amazon purchasing service, registered in ResponseRegistry
 * under a tag. It overrides only the answers it waits for; the others do nothing.
 */
public abstract class ResponseObserver {

    /**
     * Called with every user data answer, including those asked for by other parties.
     */
    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }

    public void onProductDataResponse(ProductDataResponse productDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
