/*
 * Stand-in for Firebase Installations (its tokens come from Google's server): the auth token is
 * made here and kept for this installation in the stand-in's own SharedPreferences
 * ("firebase_installations_stand_in"); a forced refresh makes a new one.
 */
package com.google.firebase.installations;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_installations_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(new InstallationTokenResult(token));
    }
}
