/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * the answer to a product query.
 */
package com.gaa.sdk.iap;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetailList);
}
