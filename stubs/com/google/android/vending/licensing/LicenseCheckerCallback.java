// Stand-in for the Play licensing library's (LVL, com.google.android.vending.licensing) answer to a
// licence check, which no registry serves. The licence server stand-in only ever refuses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    /**
     * Takes no reason code here, unlike upstream's dontAllow(int).
     */
    void dontAllow();
}
