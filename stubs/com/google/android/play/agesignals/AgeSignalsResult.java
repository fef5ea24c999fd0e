// Stand-in for Play Age Signals (com.google.android.play.agesignals), which no registry here serves:
// a result whose fields are all nullable, as upstream.
package com.google.android.play.agesignals;

import java.util.Date;

public final class AgeSignalsResult {
    private final Integer userStatus;

    AgeSignalsResult(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public Integer ageLower() {
        return null;
    }

    public Integer ageUpper() {
        return null;
    }

    public Date mostRecentApprovalDate() {
        return null;
    }

    public String installId() {
        return null;
    }
}
