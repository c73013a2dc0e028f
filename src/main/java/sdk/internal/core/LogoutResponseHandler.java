/*
 * Inherits onReply unchanged, so every checked reply goes to onResponse whatever its code.
 */
package sdk.internal.core;

public class LogoutResponseHandler extends ApiClient.ResponseHandler {
    public LogoutResponseHandler(ApiClient client, ApiClient.ApiCallback callback) {
        super(callback);
    }
}
