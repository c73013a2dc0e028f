// Stand-in for Google Sign-In: sign-in options (no settings are kept).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) { }

        /**
         * Client id is ignored here.
         */
        public Builder requestServerAuthCode(String clientId) { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
