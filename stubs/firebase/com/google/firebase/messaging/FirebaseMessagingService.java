/*
 * Stand-in for Firebase's FirebaseMessagingService (FCM can't be had here, see README): a plain
 * Service; a new token and a message are handed to it by calling onNewToken and onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
