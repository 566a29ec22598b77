/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: one product of the catalogue.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;

    public Product(String sku, ProductType productType, String price) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            // The game reads each product's id as "productId", as it does for every store.
            json.put("productId", sku);
            json.put("productType", productType != null ? productType.name() : null);
            json.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
