// Stand-in for androidx.credentials (androidx.credentials:credentials) CustomCredential; see
// CredentialManager for why the real library is not used.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
