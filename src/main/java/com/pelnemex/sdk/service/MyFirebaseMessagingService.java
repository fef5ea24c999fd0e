/*
 * Receives Firebase Cloud Messaging messages, logs their sender and data, and turns any
 * notification section into a system notification that opens MainActivity; data-only messages are
 * only logged.
 */
package com.pelnemex.sdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnemex.sdk.R;
import com.pelnemex.sdk.activity.MainActivity;
import com.pelnemex.sdk.util.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.d(TAG,"From: "+remoteMessage.getFrom());

        if (remoteMessage.getData().size()>0){
            Logger.d(TAG,"Message data payload: "+remoteMessage.getData());
        }

        // getNotification() is null for data-only messages, so only messages with a notification
        // block reach showNotification.
        if (remoteMessage.getNotification() != null){
            Logger.d(TAG,"Message Notification Body: "+remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String body) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE is required for pending
        // intents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the channel created below, or the notification is not shown
        // on Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"Firebase_cloud_message")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8, and creating a channel that already exists changes
        // nothing, so doing it on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("Firebase_cloud_message",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel desc");
            channel.enableLights(true);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new notification replaces the one still showing.
        notificationManager.notify(0,notificationBuilder.build());
    }
}
