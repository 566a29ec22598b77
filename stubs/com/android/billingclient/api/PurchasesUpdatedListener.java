/*
 * Stand-in for Google Play Billing's purchase-result listener (the list is null when nothing was
 * bought).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
