/*
 * Stand-in for ONE store's in-app purchase library (com.gaa.sdk.iap), served only as an AAR:
 * which products to query.
 */
package com.gaa.sdk.iap;

import java.util.List;

public class ProductDetailsParams {
    private final List<String> productIdList;
    private final String productType;

    private ProductDetailsParams(Builder builder) {
        this.productIdList = builder.productIdList;
        this.productType = builder.productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getProductIdList() {
        return productIdList;
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private List<String> productIdList;
        private String productType;

        public Builder setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(this);
        }
    }
}
