// Stand-in for androidx.credentials (androidx.credentials:credentials) CredentialManager. The real
// library is served, but on a device with no credential provider (Robolectric has neither the
// framework credential service nor Play services' provider) it can only fail, so the project's
// Google login could not be tested. It answers with the first credential an option provides
// (googleid's options give a signed-in Google account), else with "no credential".
// A test's own call to failNextRequestForTest makes the next request end with that error instead
// (a GetCredentialCancellationException for a cancel).
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public class CredentialManager {
    private static volatile GetCredentialException nextError;

    private CredentialManager() {
    }

    /** Test hook (src/main never calls it): the next request ends with this error. */
    public static void failNextRequestForTest(GetCredentialException error) {
        nextError = error;
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal signal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetCredentialException error = nextError;
        nextError = null;
        if (signal != null && signal.isCanceled()) {
            return;
        }
        Credential credential = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            credential = option.provideCredential();
            if (credential != null) {
                break;
            }
        }
        if (error == null && credential == null) {
            error = new GetCredentialException("No credentials available.");
        }
        GetCredentialException failure = error;
        GetCredentialResponse response = new GetCredentialResponse(credential);
        executor.execute(() -> {
            if (failure != null) {
                callback.onError(failure);
            } else {
                callback.onResult(response);
            }
        });
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }
}
