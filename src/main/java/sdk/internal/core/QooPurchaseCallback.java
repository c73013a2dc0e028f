/*
 * Handles the server's verdict on a QooApp purchase. On success it asks QooApp to consume the
 * purchase and only logs the result of that call. It clears pendingOrder without waiting and
 * passes the server's order_id to payCallback. A failure code goes through onError, which clears
 * pendingOrder and reports the message; unlike the Google path, the game is told whenever
 * payCallback is set.
 */
package sdk.internal.core;

import com.lantalix.gksdk.GKManager;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.QooAppCallback;

public class QooPurchaseCallback implements ApiClient.ApiCallback {
    private final GKManager manager;
    private final String purchaseId;
    private final String productId;
    private final String token;

    public QooPurchaseCallback(GKManager manager, String purchaseId, String productId, String token) {
        this.manager = manager;
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.token = token;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (!response.isSuccess()) {
            onError(response.message);
            return;
        }
        // The purchase id and token identify the purchase to QooApp.
        QooAppOpenSDK.getInstance().consume(new QooAppCallback() {
            @Override
            public void onSuccess(String s) {
                SdkLogger.log("qoo consume", productId + " " + s);
            }

            @Override
            public void onError(String s) {
                SdkLogger.log("qoo consume", productId + " " + s);
            }
        }, purchaseId, token);
        manager.pendingOrder = null;
        if (manager.payCallback != null) {
            manager.payCallback.onSuccess((String) response.data.get("order_id"));
        }
    }

    @Override
    public void onError(String errorMessage) {
        manager.pendingOrder = null;
        if (manager.payCallback != null) {
            manager.payCallback.onFailed(errorMessage);
        }
    }
}
