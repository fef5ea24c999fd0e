// Stand-in for androidx.credentials (androidx.credentials:credentials) GetCredentialResponse; see
// CredentialManager for why the real library is not used.
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    /**
     * Accepts null; the androidx class does not.
     */
    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
