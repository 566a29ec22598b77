/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * one product of the catalogue; toString is its JSON.
 */
package com.gaa.sdk.iap;

public class ProductDetail {
    private final String productId;
    private final String json;

    public ProductDetail(String productId, String json) {
        this.productId = productId;
        this.json = json;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return json;
    }
}
