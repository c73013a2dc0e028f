// Stand-in for Google Play Billing: parameters of a consume call (the purchase token).
package com.android.billingclient.api;

public class ConsumeParams {
    private String token;

    public static Builder newBuilder() { return new Builder(); }

    public String getPurchaseToken() { return token; }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String t) { params.token = t; return this; }

        public ConsumeParams build() { return params; }
    }
}
