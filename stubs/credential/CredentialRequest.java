// Stand-in for the credential package (androidx.credentials GetCredentialRequest under a renamed
// package), which no registry serves under this name.
package credential;

import java.util.ArrayList;
import java.util.List;

public final class CredentialRequest {
    private final List<CredentialRequestOption> options;

    private CredentialRequest(List<CredentialRequestOption> options) {
        this.options = options;
    }

    public List<CredentialRequestOption> getOptions() {
        return options;
    }

    public static final class Builder {
        private final List<CredentialRequestOption> options = new ArrayList<>();

        public Builder addOption(CredentialRequestOption option) {
            options.add(option);
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(new ArrayList<>(options));
        }
    }
}
