// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (not served by any registry here).
// The stand-in login and share answer at once, so there is never an activity result to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false, unlike the SDK's manager, which hands login and share results to their
            // registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
