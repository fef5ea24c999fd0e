// Stand-in for Play Age Signals (com.google.android.play.agesignals), which no registry here serves.
// The check succeeds with an "unknown" user: userStatus is AgeSignalsVerificationStatus.UNKNOWN (4
// upstream: neither verified nor supervised) and the age range, approval date and install id are
// empty (null).
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class AgeSignalsManagerFactory {
    private static final int USER_STATUS_UNKNOWN = 4;

    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return request -> Tasks.forResult(new AgeSignalsResult(USER_STATUS_UNKNOWN));
    }
}
