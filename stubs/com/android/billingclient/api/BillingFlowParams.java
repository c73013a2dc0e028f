// Stand-in for Google Play Billing: parameters of a purchase flow (the sku to buy).
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails sku;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails s) { params.sku = s; return this; }

        public BillingFlowParams build() { return params; }
    }
}
