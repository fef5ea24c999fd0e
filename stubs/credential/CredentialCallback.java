// Stand-in for the credential package (androidx.credentials CredentialManagerCallback under a
// renamed package), which no registry serves under this name.
package credential;

public interface CredentialCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
