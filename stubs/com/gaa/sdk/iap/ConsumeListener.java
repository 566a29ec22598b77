/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * the answer to a consume.
 */
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
