// Stand-in for Sign in with Google (googleid, com.google.android.libraries.identity.googleid). The
// real googleid is served, but it builds on androidx.credentials, which is a stand-in here (see
// androidx.credentials.CredentialManager): the "Sign in with Google" button request, answered with
// the stand-in's signed-in account.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

public final class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;
    private final String nonce;

    private GetSignInWithGoogleOption(String serverClientId, String nonce) {
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    @Override
    public Credential provideCredential() {
        return GoogleIdTokenCredential.signedIn(serverClientId, nonce);
    }

    public static final class Builder {
        private final String serverClientId;
        private String nonce;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId, nonce);
        }
    }
}
