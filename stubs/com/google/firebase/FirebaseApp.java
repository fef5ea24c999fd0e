// Stand-in for Firebase (firebase-common, com.google.firebase), which no registry here serves: the
// default app of the process. As upstream, getInstance() throws IllegalStateException until
// initializeApp has run.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static volatile FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context) {
        synchronized (FirebaseApp.class) {
            if (defaultApp == null) {
                // Made even without google_app_id, where upstream initializeApp returns null.
                defaultApp = new FirebaseApp(FirebaseOptions.fromResource(context));
            }
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
