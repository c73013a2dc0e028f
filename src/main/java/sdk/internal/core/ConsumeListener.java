/*
 * Listener PurchaseVerifyCallback passes to consumeAsync. It clears GKManager's pendingOrder once
 * Google Play confirms the consume with OK; any other response code leaves the order pending.
 */
package sdk.internal.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lantalix.gksdk.GKManager;

public class ConsumeListener implements ConsumeResponseListener {
    private final GKManager manager;

    public ConsumeListener(GKManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.pendingOrder = null;
        }
    }
}
