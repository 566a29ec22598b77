/*
 * Fills the fields of the inherited ReceiptBuilder from a stored receipt JSON, with defaults for
 * every key except the receipt id.
 */
package com.welnemex.sdk.core.thirdparty.amazon.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Rebuilds a receipt from a stored Amazon order, whose original JSON is Receipt.toJSON() and whose
 * "signature" is UserData.toJSON() (see OrderUtils), so that a reissued order can be fulfilled.
 */
public class AmazonReceiptBuilder extends ReceiptBuilder {

    /**
     * @param receiptJson  the receipt JSON; an unreadable one throws
     * @param userDataJson the user data JSON, which belongs to no receipt field
     */
    public AmazonReceiptBuilder(String receiptJson, String userDataJson) throws JSONException {
        JSONObject receipt = new JSONObject(receiptJson);
        // receiptId is the only required key: getString throws JSONException when it is missing.
        setReceiptId(receipt.getString("receiptId"));
        setSku(receipt.optString("sku"));
        // A missing itemType defaults to CONSUMABLE; a name that is not a ProductType constant
        // makes valueOf throw IllegalArgumentException.
        setProductType(ProductType.valueOf(receipt.optString("itemType", ProductType.CONSUMABLE.name())));
        // A missing purchaseDate reads as 0, that is, the epoch.
        setPurchaseDate(new Date(receipt.optLong("purchaseDate")));
        // The cancel date is set only when the key is present and not null, so an uncanceled
        // receipt gets none.
        if (receipt.has("cancelDate") && !receipt.isNull("cancelDate")) {
            setCancelDate(new Date(receipt.optLong("cancelDate")));
        }
    }
}
