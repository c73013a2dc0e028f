/*
 * On a success code, stores the access and refresh tokens from the reply before calling
 * onResponse; otherwise reports the server's message through onError.
 */
package sdk.internal.core;

import android.app.Application;

public class InitResponseHandler extends ApiClient.ResponseHandler {
    private final Application application;

    public InitResponseHandler(ApiClient client, Application application, ApiClient.ApiCallback callback) {
        super(callback);
        this.application = application;
    }

    @Override
    protected void onReply(ApiResponse response) {
        if (response.isSuccess()) {
            // A missing token key reads as null, and saveTokens then removes that stored token;
            // ApiClient only calls onReply when data is non-null.
            SdkUtils.saveTokens(application, (String) response.data.get("access_token"), (String) response.data.get("refresh_token"));
            callback.onResponse(response);
        } else {
            callback.onError(response.message);
        }
    }
}
