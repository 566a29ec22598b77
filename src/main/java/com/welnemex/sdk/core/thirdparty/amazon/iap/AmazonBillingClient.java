/*
 * Amazon billing start-up, which only hands off to AmazonOrderRemedialer to walk the store's
 * purchase updates.
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.thirdparty.amazon.billing.AmazonOrderRemedialer;

/**
 * Billing start-up for Amazon, run once ResponseRegistry listens: receipts the store still holds
 * unfulfilled are resubmitted, as the Google and ONE store clients do on init.
 */
public class AmazonBillingClient {

    private static final String TAG = "AmazonBillingClient";
    private static AmazonBillingClient instance;

    private AmazonBillingClient() {
    }

    public static AmazonBillingClient getInstance() {
        if (instance == null) {
            synchronized (AmazonBillingClient.class) {
                if (instance == null) {
                    instance = new AmazonBillingClient();
                }
            }
        }
        return instance;
    }

    /**
     * Each call starts a new walk, which replaces any walk still running, since the remedialer
     * uses one tag and one requestId.
     */
    public void init(Context context) {
        BlackLog.showLogD(TAG, "init()");
        AmazonOrderRemedialer.getInstance().resubmitOrder(context);
    }
}
