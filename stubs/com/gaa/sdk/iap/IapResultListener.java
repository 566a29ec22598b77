/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * the answer to a login or update flow.
 */
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
