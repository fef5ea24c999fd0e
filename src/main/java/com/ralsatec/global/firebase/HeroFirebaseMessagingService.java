/*
 * Receives Firebase Cloud Messaging callbacks from the platform and hands them to FirebaseUtil.
 * Each incoming message is logged and forwarded to FirebaseUtil.onMessageReceived. Each new
 * registration token is stored with FirebaseUtil.setToken. Deleted-message and sent-message events
 * are only logged or passed to the base class.
 */
package com.ralsatec.global.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class HeroFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        Logger.i(FirebaseUtil.TAG, "onDeletedMessages");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();

        Logger.i(FirebaseUtil.TAG, "Received From:" + from);
        if (data.size() > 0) {
            Logger.d(FirebaseUtil.TAG, "Message data payload: " + data);
        }
        if(notification != null)Logger.d(FirebaseUtil.TAG, "Message Notification Body:" + notification.getBody());
        // The whole RemoteMessage is passed as the third argument, so the listener can read fields
        // beyond from and data.
        FirebaseUtil.onMessageReceived(from, data, message);
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Logger.d(FirebaseUtil.TAG, "onNewToken: " + token);
        // The null error replaces any earlier fetch error, so the listener sees the new token as a
        // clean result.
        FirebaseUtil.setToken(token, null);
    }
}
