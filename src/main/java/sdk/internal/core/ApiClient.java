/*
 * Sends JSON POST requests to the account server and delivers the outcome on the main thread. post
 * reads the game id, device id and stored access token on the caller's thread and runs the HTTP
 * call on one background thread. It then hands the result to a ResponseHandler: errors go straight
 * to its callback's onError, and good replies go to onReply, which subclasses override to act on
 * the reply first. bindAccount and verifyPurchase build their bodies through postFields.
 */
package sdk.internal.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lantalix.gksdk.GKManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiClient {

    public static final ApiClient instance = new ApiClient();

    public interface ApiCallback {
        void onResponse(ApiResponse response);

        void onError(String errorMessage);
    }

    /** Takes the parsed reply on the main thread; the handlers GKManager passes extend it. */
    public static class ResponseHandler {
        protected final ApiCallback callback;

        public ResponseHandler(ApiCallback callback) {
            this.callback = callback;
        }

        protected void onReply(ApiResponse response) {
            callback.onResponse(response);
        }
    }

    /**
     * Must be set before post, which reads preferences and the device id through it.
     */
    public Context context;
    /**
     * Prefix for the paths postFields appends, such as /user/bind.
     */
    public String baseUrl = "https://api.rd.example";
    /**
     * One worker thread, so requests go out one at a time in the order post was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(String url, JSONObject body, ResponseHandler handler) {
        String json = body == null ? "{}" : body.toString();
        String gameId = GKManager.share().gameId;
        String deviceId = SdkUtils.getDeviceId(context);
        // The stored token is Base64 and is decoded here; with none saved, the Authorization
        // header is an empty string.
        String token = SdkUtils.decodeToken(SdkUtils.getPreferences(context).getString("gk_access_token", ""));
        executor.execute(() -> {
            ApiResponse response = null;
            String error;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("X-Game-Id", gameId == null ? "" : gameId);
                conn.setRequestProperty("X-Device-Id", deviceId);
                conn.setRequestProperty("Authorization", token);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // Any status outside 200 to 299 becomes an error without the body being read, e.g.
                // 404 gives "http status 404".
                if (status < 200 || status > 299) {
                    error = "http status " + status;
                } else {
                    try (InputStream in = conn.getInputStream()) {
                        response = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), ApiResponse.class);
                    }
                    // A reply missing code or data counts as failed, so onReply can read both
                    // without null checks; a failure code that has data still reaches onReply.
                    error = response == null || response.code == null || response.data == null ? "bad response" : null;
                }
            } catch (Exception e) {
                // The exception text starts with its class name, e.g. a refused connection gives a
                // message beginning java.net.ConnectException.
                error = e.toString();
            }
            ApiResponse result = response;
            String errorMessage = error;
            mainHandler.post(() -> {
                // Errors bypass onReply, so handler subclasses only see replies that passed the
                // checks above.
                if (errorMessage != null) {
                    handler.callback.onError(errorMessage);
                } else {
                    handler.onReply(result);
                }
            });
        });
    }

    public void bindAccount(String username, String type, String uid, ApiCallback callback) {
        postFields("/user/bind", callback, "username", username, "sns", type, "trd_auth_id", uid);
    }

    public void verifyPurchase(String orderId, String productId, Double quantity, String token, String payType, String data, ApiCallback callback) {
        postFields("/pay/verify", callback, "order_id", orderId, "product_id", productId, "quantity", quantity,
                "token", token, "pay_type", payType, "data", data);
    }

    /**
     * fields alternate key then value. A failure while building, such as an odd count or a
     * non-String key, is only logged, and the request still goes out with the fields added so far.
     * A null value leaves its key out.
     */
    private void postFields(String path, ApiCallback callback, Object... fields) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1]);
            }
        } catch (Exception e) {
            SdkLogger.log("ApiClient", e.toString());
        }
        post(baseUrl + path, body, new ResponseHandler(callback));
    }
}
