// Stand-in for Firebase (firebase-common, com.google.firebase), which no registry here serves: the
// app's options, read like upstream from the string resources google_app_id and project_id (null
// when the app has none).
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String applicationId;
    private final String projectId;

    private FirebaseOptions(String applicationId, String projectId) {
        this.applicationId = applicationId;
        this.projectId = projectId;
    }

    static FirebaseOptions fromResource(Context context) {
        // Never null here, whereas upstream gives null when google_app_id is absent.
        return new FirebaseOptions(string(context, "google_app_id"), string(context, "project_id"));
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProjectId() {
        return projectId;
    }
}
