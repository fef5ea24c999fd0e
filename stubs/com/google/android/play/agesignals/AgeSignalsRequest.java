// Stand-in for Play Age Signals (com.google.android.play.agesignals), which no registry here serves.
package com.google.android.play.agesignals;

public final class AgeSignalsRequest {
    private AgeSignalsRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
