/*
 * Finishes at once; only when the intent's type extra is auto does it first report the stored user
 * to the game's loginCallback.
 */
package com.lantalix.gksdk;

import android.app.Activity;
import android.os.Bundle;

public class GKLoginHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKManager manager = GKManager.share();
        if ("auto".equals(getIntent().getStringExtra("type"))) {
            manager.loginCallback.onSuccess(manager.getLoginUserInfo());
        }
        finish();
    }
}
