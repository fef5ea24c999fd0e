// Stand-in for androidx.credentials (androidx.credentials:credentials) CredentialOption; see
// CredentialManager for why the real library is not used. With no credential provider on the device,
// each option answers for itself through provideCredential (null: nothing to offer).
package androidx.credentials;

public abstract class CredentialOption {
    protected CredentialOption() {
    }

    /** The credential the stand-in provider gives for this option, or null. */
    public abstract Credential provideCredential();
}
