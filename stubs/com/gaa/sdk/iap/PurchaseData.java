/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * one purchase, read from its JSON.
 */
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String productId;
    private final String developerPayload;

    public PurchaseData(String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        this.orderId = object.optString("orderId");
        this.productId = object.optString("productId");
        this.developerPayload = object.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData: " + originalJson;
    }
}
