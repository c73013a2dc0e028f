// Stand-in for the Facebook callback manager: turns the login activity result into a callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Failures come as onCancel in this stub; the Facebook SDK also reports errors through onError.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) { loginCallback = callback; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) return false;
        if (loginCallback == null) return true;
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && userId != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(userId, data.getStringExtra("token"))));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
