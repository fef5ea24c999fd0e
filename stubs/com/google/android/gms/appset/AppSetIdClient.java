// Stand-in for the App Set ID API (play-services-appset, com.google.android.gms.appset), which no
// registry here serves. Tasks are the real play-services-tasks ones.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
