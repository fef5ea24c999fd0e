// Stand-in for the Play Install Referrer library (com.android.installreferrer), which no registry
// here serves: the details of an organic install (no campaign, no click, no timestamps).
package com.android.installreferrer.api;

public class ReferrerDetails {
    ReferrerDetails() {
    }

    public String getInstallReferrer() {
        return "utm_source=google-play&utm_medium=organic";
    }

    public String getInstallVersion() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0L;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0L;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
