// Stand-in for the credentialerror package (androidx.credentials GetCredentialCancellationException
// under a renamed package), which no registry serves under this name.
package credentialerror;

public class CredentialRequestCanceledException extends CredentialRequestException {
    public CredentialRequestCanceledException(String message) {
        super(message);
    }
}
