// Stand-in for the QooApp SDK: sign-in and purchases for a test account, kept in memory.
package com.qooapp.opensdk;

import android.app.Activity;
import android.util.Base64;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QooAppOpenSDK {
    private static final QooAppOpenSDK INSTANCE = new QooAppOpenSDK();
    private static final List<JSONObject> PURCHASES = new ArrayList<>();
    private static String accountId, accountName;
    private static boolean pays;

    public static void setAccount(String userId, String name) {
        accountId = userId;
        accountName = name;
    }

    public static void setPays(boolean paid) { pays = paid; }
    public static QooAppOpenSDK getInstance() { return INSTANCE; }

    public static void initialize(QooAppCallback callback, Activity activity) {
        if (accountId == null) {
            callback.onError("no QooApp account");
            return;
        }
        JSONObject data = json("user_id", accountId, "name", accountName);
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        callback.onSuccess(json("data", data, "signature", Base64.encodeToString(bytes, Base64.NO_WRAP)).toString());
    }

    public void purchase(PaymentCallback callback, Activity activity, String productId, String cpOrderId, String extParam) {
        if (!pays) {
            callback.onCancel();
            return;
        }
        JSONObject p = json("purchase_id", UUID.randomUUID().toString(), "product_id", productId, "token", UUID.randomUUID().toString());
        PURCHASES.add(p);
        callback.onComplete("{\"data\":" + p + "}");
    }

    public void restorePurchases(QooAppCallback callback) {
        callback.onSuccess(json("data", new JSONArray(PURCHASES)).toString());
    }

    public void consume(QooAppCallback callback, String purchaseId, String token) {
        for (JSONObject p : PURCHASES) {
            if (p.optString("purchase_id").equals(purchaseId) && p.optString("token").equals(token)) {
                PURCHASES.remove(p);
                callback.onSuccess(json("purchase_id", purchaseId, "consumed", true).toString());
                return;
            }
        }
        callback.onError("purchase not found: " + purchaseId);
    }

    public void logout(QooAppCallback callback, Activity activity) {
        callback.onSuccess("{}");
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
