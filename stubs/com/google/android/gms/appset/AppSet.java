// Stand-in for the App Set ID API (play-services-appset, com.google.android.gms.appset), which no
// registry here serves. The id is a random UUID the stand-in makes once per process, in the app
// scope.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSet {
    private static final String ID = UUID.randomUUID().toString();

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        // The task is already complete; the real one completes later.
        return () -> Tasks.forResult(new AppSetIdInfo(ID, AppSetIdInfo.SCOPE_APP));
    }
}
