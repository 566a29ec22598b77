/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: what the app reports for a receipt.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
