/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * what to buy, for which order and user.
 */
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    private final String productId;
    private final String productName;
    private final String productType;
    private final String developerPayload;
    private final String gameUserId;
    private final boolean promotionApplicable;

    private PurchaseFlowParams(Builder builder) {
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.productType = builder.productType;
        this.developerPayload = builder.developerPayload;
        this.gameUserId = builder.gameUserId;
        this.promotionApplicable = builder.promotionApplicable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private String productId;
        private String productName;
        private String productType;
        private String developerPayload;
        private String gameUserId;
        private boolean promotionApplicable;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public Builder setPromotionApplicable(boolean promotionApplicable) {
            this.promotionApplicable = promotionApplicable;
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
