/*
 * Stand-in for Firebase Cloud Messaging's service (FCM is not served here): FCM starts it with
 * action com.google.firebase.MESSAGING_EVENT and calls onMessageReceived for each message and
 * onNewToken for each new registration token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
