/*
 * Stand-in for Google Play Billing's price-change confirmation parameters.
 */
package com.android.billingclient.api;

public class PriceChangeFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PriceChangeFlowParams params = new PriceChangeFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            // Ignores the SkuDetails here, while the Play builder keeps it for the price-change
            // flow.
            return this;
        }

        public PriceChangeFlowParams build() {
            return params;
        }
    }
}
