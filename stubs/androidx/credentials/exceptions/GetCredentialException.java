// Stand-in for androidx.credentials (androidx.credentials:credentials) GetCredentialException; see
// androidx.credentials.CredentialManager for why the real library is not used.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
