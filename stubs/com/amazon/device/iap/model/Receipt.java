/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: one purchase. Dates go to JSON
 * as milliseconds; a cancelled receipt has a cancel date.
 */
package com.amazon.device.iap.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(ReceiptBuilder builder) {
        this.receiptId = builder.getReceiptId();
        this.sku = builder.getSku();
        this.productType = builder.getProductType();
        this.purchaseDate = builder.getPurchaseDate();
        this.cancelDate = builder.getCancelDate();
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("itemType", productType != null ? productType.name() : null);
            json.put("purchaseDate", purchaseDate != null ? purchaseDate.getTime() : 0);
            if (cancelDate != null) {
                json.put("cancelDate", cancelDate.getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
