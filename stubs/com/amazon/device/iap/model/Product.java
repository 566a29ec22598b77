/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: one product of the catalogue
 * (the local catalogue lists none).
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Product {
    private final String sku;
    private final ProductType productType;

    public Product(String sku, ProductType productType) {
        this.sku = sku;
        this.productType = productType;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("productType", productType != null ? productType.name() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
