// Stand-in for the credential package (androidx.credentials CustomCredential under a renamed
// package), which no registry serves under this name.
package credential;

import android.os.Bundle;

public class CustomTypeCredential extends BaseCredential {
    public CustomTypeCredential(String type, Bundle data) {
        super(type, data);
    }
}
