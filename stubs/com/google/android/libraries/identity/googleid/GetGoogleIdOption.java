// Stand-in for Sign in with Google (googleid, com.google.android.libraries.identity.googleid). The
// real googleid is served, but it builds on androidx.credentials, which is a stand-in here (see
// androidx.credentials.CredentialManager): the account-picker request, answered with the
// stand-in's signed-in account (it counts as authorized, so the filter changes nothing).
package com.google.android.libraries.identity.googleid;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

/**
 * Ignored in this stub; upstream lets a single returning account sign in without a tap.
 */
public final class GetGoogleIdOption extends CredentialOption {
    private final String serverClientId;
    private final String nonce;

    private GetGoogleIdOption(String serverClientId, String nonce) {
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    @Override
    public Credential provideCredential() {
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
