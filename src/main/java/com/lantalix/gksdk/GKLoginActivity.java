/*
 * Login screen offering guest, Google and Facebook sign-in, where every path ends in
 * GKManager.mLoginComplete with a success flag, the provider name and what the provider returned.
 * Google starts with startActivityForResult and is read back in onActivityResult under
 * RC_GOOGLE_SIGN_IN. Facebook registers a callback on this screen's CallbackManager, which only
 * hears its result because onActivityResult forwards every other request code to it.
 */
package com.lantalix.gksdk;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

import sdk.internal.core.BaseActivity;

public class GKLoginActivity extends BaseActivity {
    /**
     * Request code that tells the Google sign-in result apart from Facebook's in onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Created with the activity so that the callback registered on click and the result forwarded
     * in onActivityResult go through the same manager.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_activity_login);
        GKManager manager = GKManager.share();
        // Guest login passes success with every string empty and involves no provider.
        findViewById(R.id.gk_guest).setOnClickListener(v -> manager.mLoginComplete(this, this, true, "", "", "", "", "", "", ""));
        findViewById(R.id.gk_google).setOnClickListener(v -> {
            // Asks Google for a server auth code for the client id in the gk_google_id string
            // resource; that code later reaches mLoginComplete as its ninth argument.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(getString(R.string.gk_google_id))
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), RC_GOOGLE_SIGN_IN);
        });
        findViewById(R.id.gk_facebook).setOnClickListener(v -> {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    manager.mLoginComplete(GKLoginActivity.this, GKLoginActivity.this, true, "facebook", "",
                            result.getAccessToken().getUserId(), result.getAccessToken().getToken(), "", "", "");
                }

                @Override
                public void onCancel() {
                    // Failures pass their error text as the eighth argument, and a cancel uses the
                    // fixed text cancelled.
                    manager.mLoginComplete(GKLoginActivity.this, GKLoginActivity.this, false, "facebook", "", "", "", "cancelled", "", "");
                }

                @Override
                public void onError(FacebookException error) {
                    manager.mLoginComplete(GKLoginActivity.this, GKLoginActivity.this, false, "facebook", "", "", "", error.getMessage(), "", "");
                }
            });
            // Only the public_profile permission is requested.
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is taken as Facebook's, and returning here keeps the Google
        // parsing below from running on it.
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            GKManager.share().mLoginComplete(this, this, true, "google", account.getDisplayName(), account.getId(),
                    account.getIdToken(), "", account.getServerAuthCode(), "");
        } else {
            GKManager.share().mLoginComplete(this, this, false, "google", "", "", "", task.getException().getMessage(), "", "");
        }
    }
}
