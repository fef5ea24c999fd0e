// Stand-in for androidx.credentials (androidx.credentials:credentials) CredentialManagerCallback; see
// CredentialManager for why the real library is not used.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
