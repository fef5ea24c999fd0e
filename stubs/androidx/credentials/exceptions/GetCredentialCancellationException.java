// Stand-in for androidx.credentials (androidx.credentials:credentials)
// GetCredentialCancellationException; see androidx.credentials.CredentialManager for why the real
// library is not used.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
