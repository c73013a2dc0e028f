// Stand-in for Google Play Billing: a purchase history entry.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String json, signature;

    PurchaseHistoryRecord(String json, String signature) { this.json = json; this.signature = signature; }

    public String getOriginalJson() { return json; }

    public String getSignature() { return signature; }
}
