// Stand-in for the credential package (androidx.credentials GetCredentialResponse under a renamed
// package), which no registry serves under this name.
package credential;

public final class CredentialResponse {
    private final BaseCredential credential;

    public CredentialResponse(BaseCredential credential) {
        this.credential = credential;
    }

    public BaseCredential getCredential() {
        return credential;
    }
}
