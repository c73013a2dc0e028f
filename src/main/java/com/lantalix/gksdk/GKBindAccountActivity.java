/*
 * Shows the bind offer after a login. The bind button starts GKManager.bind with this activity and
 * closes the screen right away, while the later button reports the logged-in user at once. Whether
 * binding succeeds or fails, the game's loginCallback receives the current user as a successful
 * login.
 */
package com.lantalix.gksdk;

import android.os.Bundle;

import sdk.internal.core.BaseActivity;

public class GKBindAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_activity_bind);
        GKManager manager = GKManager.share();
        findViewById(R.id.gk_bind).setOnClickListener(v -> {
            manager.bind(this, new GKManager.GKManagerGuestBindCallback() {
                @Override
                public void onSuccess() {
                    manager.loginCallback.onSuccess(manager.getLoginUserInfo());
                }

                @Override
                public void onFailed(String errorMsg) {
                    manager.loginCallback.onSuccess(manager.getLoginUserInfo());
                }
            });
            finish();
        });
        findViewById(R.id.gk_later).setOnClickListener(v -> {
            manager.loginCallback.onSuccess(manager.getLoginUserInfo());
            finish();
        });
    }
}
