/*
 * Adds nothing to the base: every checked reply, success code or not, reaches onResponse.
 */
package sdk.internal.core;

public class LoginResponseHandler extends ApiClient.ResponseHandler {
    public LoginResponseHandler(ApiClient client, ApiClient.ApiCallback callback) {
        super(callback);
    }
}
