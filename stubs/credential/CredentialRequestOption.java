// Stand-in for the credential package (androidx.credentials CredentialOption under a renamed
// package), which no registry serves under this name. With no credential provider on the device,
// each option answers for itself through provideCredential (null: nothing to offer).
package credential;

public abstract class CredentialRequestOption {
    protected CredentialRequestOption() {
    }

    /** The credential the stand-in provider gives for this option, or null. */
    public abstract BaseCredential provideCredential();
}
