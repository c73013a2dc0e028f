/*
 * Handles the server's verdict on a Google Play purchase. On success it consumes the purchase, and
 * ConsumeListener clears pendingOrder once Google confirms; it also logs an af_purchase event with
 * the product id and quantity and tells the game only when showToUser is set. A failure code goes
 * to onError, which clears pendingOrder at once.
 */
package sdk.internal.core;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lantalix.gksdk.GKManager;

import java.util.HashMap;
import java.util.Map;

public class PurchaseVerifyCallback implements ApiClient.ApiCallback {
    private final GKManager manager;
    private final Purchase purchase;
    private final Double quantity;
    private final String pid;
    /**
     * When false, payCallback is not told of either outcome, though pendingOrder is still updated.
     */
    private final boolean showToUser;

    public PurchaseVerifyCallback(GKManager manager, Purchase purchase, Double quantity, String pid, boolean showToUser) {
        this.manager = manager;
        this.purchase = purchase;
        this.quantity = quantity;
        this.pid = pid;
        this.showToUser = showToUser;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (!response.isSuccess()) {
            onError(response.message);
            return;
        }
        // A purchase the server did not accept is never consumed here, so it stays in Google
        // Play's purchase list.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        manager.billingClient.consumeAsync(consumeParams, new ConsumeListener(manager));
        Map<String, Object> params = new HashMap<>();
        params.put("af_content_id", pid);
        params.put("af_quantity", quantity);
        manager.afTrackEvent(manager.application, "af_purchase", params);
        if (showToUser && manager.payCallback != null) {
            manager.payCallback.onSuccess((String) response.data.get("order_id"));
        }
    }

    @Override
    public void onError(String errorMessage) {
        manager.pendingOrder = null;
        if (showToUser && manager.payCallback != null) {
            manager.payCallback.onFailed(errorMessage);
        }
    }
}
