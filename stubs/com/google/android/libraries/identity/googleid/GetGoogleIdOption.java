// Stand-in for Sign in with Google (googleid, com.google.android.libraries.identity.googleid), which
// no registry here serves: the account-picker request, answered with the stand-in's signed-in
// account (it counts as authorized, so the filter changes nothing).
package com.google.android.libraries.identity.googleid;

import credential.BaseCredential;
import credential.CredentialRequestOption;

public final class GetGoogleIdOption extends CredentialRequestOption {
    private final String serverClientId;
    private final String nonce;

    private GetGoogleIdOption(String serverClientId, String nonce) {
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    @Override
    public BaseCredential provideCredential() {
        return GoogleIdTokenCredential.signedIn(serverClientId, nonce);
    }

    public static final class Builder {
        private String serverClientId;
        private String nonce;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId, nonce);
        }
    }
}
