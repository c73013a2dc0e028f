// Stand-in for Google Play Billing: BillingClient with an in-memory store shared by all clients.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    private static final List<Purchase> history = new ArrayList<>();
    private static boolean pays;
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static void setPays(boolean p) { pays = p; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener l) { client.listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return client; }
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    /**
     * Answers OK at once with no Play service behind it, so no disconnect is ever reported.
     */
    public void startConnection(BillingClientStateListener l) {
        ready = true;
        l.onBillingSetupFinished(ok());
    }

    public boolean isReady() { return ready; }

    /**
     * Gives details for any sku asked for, while Play returns only products set up for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku));
        l.onSkuDetailsResponse(ok(), list);
    }

    /**
     * Shows no purchase screen and calls the listener at once, with USER_CANCELED unless
     * setPays(true) was called.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!pays) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
            return ok();
        }
        Purchase p;
        try {
            p = new Purchase(new JSONObject().put("productId", params.sku.getSku()).put("quantity", 1)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString(), "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        history.add(p);
        listener.onPurchasesUpdated(ok(), new ArrayList<>(List.of(p)));
        return ok();
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase p : history) list.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        l.onPurchaseHistoryResponse(ok(), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        history.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        l.onConsumeResponse(ok(), params.getPurchaseToken());
    }
}
