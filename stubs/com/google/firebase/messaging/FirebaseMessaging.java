// Stand-in for Firebase Cloud Messaging (firebase-messaging, com.google.firebase.messaging), which no
// registry here serves. getToken() completes (real play-services-tasks Task) with a registration
// token the stand-in makes once per process; nothing reaches a server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "").substring(0, 11)
            + ":APA91b" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    /** Nothing to turn on or off: the stand-in never registers by itself. */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
