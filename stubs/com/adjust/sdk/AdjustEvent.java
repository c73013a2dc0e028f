// Stand-in for the Adjust SDK event: holds token, parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callback = new LinkedHashMap<>(), partner = new LinkedHashMap<>();
    Double revenue;
    String currency, orderId;

    public AdjustEvent(String eventToken) { token = eventToken; }
    /**
     * Keeps null or empty keys and values, which the Adjust SDK rejects.
     */
    public void addCallbackParameter(String key, String value) { callback.put(key, value); }
    public void addPartnerParameter(String key, String value) { partner.put(key, value); }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
