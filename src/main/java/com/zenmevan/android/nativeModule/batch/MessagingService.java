package com.zenmevan.android.nativeModule.batch;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Sent as an ordered broadcast so a receiver that handles it can stop later receivers with
        // abortBroadcast. It stays inside this app's package.
        Intent i = new Intent("Message");
        i.setPackage(getPackageName());
        i.putExtra("data", remoteMessage);
        this.sendOrderedBroadcast(i, null);
    }

    @Override
    public void onNewToken(String token) {
        // The new token travels in the "token" extra of a "RefreshToken" broadcast.
        Intent intent = new Intent("RefreshToken");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
