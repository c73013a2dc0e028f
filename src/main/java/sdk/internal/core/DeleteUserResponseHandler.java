/*
 * Keeps the base behaviour: every checked reply, success code or not, goes to onResponse.
 */
package sdk.internal.core;

public class DeleteUserResponseHandler extends ApiClient.ResponseHandler {
    public DeleteUserResponseHandler(ApiClient client, ApiClient.ApiCallback callback) {
        super(callback);
    }
}
