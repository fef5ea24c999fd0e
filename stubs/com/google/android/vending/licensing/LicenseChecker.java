// Stand-in for the Play licensing library's (LVL, com.google.android.vending.licensing) licence check,
// which no registry serves. It stands for the Play licence server and always refuses, whatever the
// app's public key.
package com.google.android.vending.licensing;

public class LicenseChecker {

    public LicenseChecker(String publicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
