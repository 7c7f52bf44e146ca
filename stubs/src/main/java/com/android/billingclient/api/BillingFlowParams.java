// Stand-in for Google Play Billing Library 2.x: BillingFlowParams (the product to buy).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    @NonNull
    public String getSku() {
        return skuDetails.getSku();
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        @NonNull
        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        @NonNull
        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
