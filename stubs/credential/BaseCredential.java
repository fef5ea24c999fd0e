// Stand-in for the credential package (androidx.credentials Credential under a renamed package),
// which no registry serves under this name: a credential of some type with its data Bundle.
package credential;

import android.os.Bundle;

public abstract class BaseCredential {
    private final String type;
    private final Bundle data;

    protected BaseCredential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
