// Stand-in for the QooApp SDK payment callback.
package com.qooapp.opensdk.common;

public interface PaymentCallback {
    void onComplete(String response);
    void onCancel();
    void onError(String error);
}
