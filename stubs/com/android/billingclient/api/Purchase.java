// Stand-in for Google Play Billing: a purchase parsed from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lacks the library's getOrderId and getPurchaseTime, among others.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String json, signature;
    private final JSONObject data;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
    }

    public String getOriginalJson() { return json; }

    public String getPurchaseToken() { return data.optString("purchaseToken"); }

    public int getPurchaseState() { return data.optInt("purchaseState"); }

    public String getSignature() { return signature; }
}
