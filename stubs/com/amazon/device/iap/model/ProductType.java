/*
 * Stand-in for Amazon's in-app purchasing model (com.amazon.device.iap.model), which is served only
 * inside Amazon's Appstore SDK: the kinds of product.
 */
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
