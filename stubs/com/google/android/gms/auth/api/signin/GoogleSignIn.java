// Stand-in for Google Sign-In: reads the account from the sign-in result intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Failure gives a plain Exception here; Google Sign-In gives an ApiException.
        if (data == null || data.getStringExtra("id") == null) return new Task<>(null, new Exception("sign in cancelled"));
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("idToken"), data.getStringExtra("serverAuthCode")), null);
    }
}
