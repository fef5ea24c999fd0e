// Stand-in for Firebase Cloud Messaging (firebase-messaging, com.google.firebase.messaging), which no
// registry here serves: the service base class. No message arrives by itself. As upstream, the
// intents the system delivers are dispatched to the callbacks (NEW_TOKEN with its "token" extra to
// onNewToken, a received message to onMessageReceived); the base callbacks do nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
                || "com.google.firebase.MESSAGING_EVENT".equals(action)) {
            String type = intent.getStringExtra("message_type");
            if (type == null || "gcm".equals(type)) {
                onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new android.os.Bundle() : intent.getExtras()));
            } else if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    /**
     * Never called by this stub, while upstream calls it once an upstream message is sent.
     */
    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }
}
