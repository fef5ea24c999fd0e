// Stand-in for the credentialerror package (androidx.credentials GetCredentialException under a
// renamed package), which no registry serves under this name.
package credentialerror;

public class CredentialRequestException extends Exception {
    public CredentialRequestException(String message) {
        super(message);
    }
}
