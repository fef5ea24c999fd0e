// Stand-in for the credential package (androidx.credentials CredentialManager under a renamed
// package), which no registry serves under this name. It answers with the first credential an
// option provides (googleid's options give a signed-in Google account), else with "no credential".
// A test's own call to failNextRequestForTest makes the next request end with that error instead
// (a CredentialRequestCanceledException for a cancel).
package credential;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;

import credentialerror.CredentialRequestException;

import java.util.concurrent.Executor;

public class CredentialClient {
    private static volatile CredentialRequestException nextError;

    private CredentialClient() {
    }

    /** Test hook (src/main never calls it): the next request ends with this error. */
    public static void failNextRequestForTest(CredentialRequestException error) {
        nextError = error;
    }

    public void requestCredential(Activity activity, CredentialRequest request, CancellationSignal signal,
                                  Executor executor,
                                  CredentialCallback<CredentialResponse, CredentialRequestException> callback) {
        CredentialRequestException error = nextError;
        nextError = null;
        if (signal != null && signal.isCanceled()) {
            return;
        }
        BaseCredential credential = null;
        for (CredentialRequestOption option : request.getOptions()) {
            credential = option.provideCredential();
            if (credential != null) {
                break;
            }
        }
        if (error == null && credential == null) {
            error = new CredentialRequestException("No credentials available.");
        }
        CredentialRequestException failure = error;
        CredentialResponse response = new CredentialResponse(credential);
        executor.execute(() -> {
            if (failure != null) {
                callback.onError(failure);
            } else {
                callback.onResult(response);
            }
        });
    }

    public static final class Factory {
        private Factory() {
        }

        public static CredentialClient create(Context context) {
            return new CredentialClient();
        }
    }
}
