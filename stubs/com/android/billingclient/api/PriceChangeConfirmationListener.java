/*
 * Stand-in for Google Play Billing's price-change confirmation listener.
 */
package com.android.billingclient.api;

public interface PriceChangeConfirmationListener {
    void onPriceChangeConfirmationResult(BillingResult billingResult);
}
