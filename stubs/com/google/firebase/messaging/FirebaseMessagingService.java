// Stand-in for Firebase Cloud Messaging (firebase-messaging, com.google.firebase.messaging), which no
// registry here serves: the service base class. No message arrives by itself; a test can call the
// callbacks on an instance. The base callbacks do nothing, as upstream.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }
}
