/*
 * Stand-in for the Didomi consent SDK (its consent notice and configuration come from Didomi's
 * servers). It is ready once initialised for the running application; the consent notice is a real
 * Android dialog with Agree and Disagree, and the choice is kept in the stand-in's own
 * SharedPreferences ("didomi_stand_in"): it is the consent status of every vendor, and each new
 * choice fires consentChanged to the listeners added.
 */
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.ArrayList;
import java.util.List;

public class Didomi {
    private static final Didomi INSTANCE = new Didomi();

    private Application application;
    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    public static Didomi getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, String apiKey, String localConfigurationPath,
                           String remoteConfigurationUrl, String providerId, boolean disableRemoteConfig) {
        this.application = application;
        List<DidomiCallable> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (DidomiCallable callback : callbacks) {
            callback.call();
        }
    }

    /** Ready once initialised for the application that runs now. */
    private boolean isReady() {
        return application != null && application == ActivityThread.currentApplication();
    }

    public void onReady(DidomiCallable callback) {
        if (isReady()) {
            callback.call();
        } else {
            readyCallbacks.add(callback);
        }
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Shows the consent notice when no choice is stored yet (once Didomi is ready). */
    public void setupUI(AppCompatActivity activity) {
        onReady(() -> {
            if (!preferences().contains("consent")) {
                showNotice(activity);
            }
        });
    }

    public void showPreferences(AppCompatActivity activity) throws DidomiNotReadyException {
        checkReady();
        showNotice(activity);
    }

    public Boolean getUserConsentStatusForVendorAndRequiredPurposes(String vendorId) throws DidomiNotReadyException {
        checkReady();
        return preferences().getBoolean("consent", false);
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!isReady()) {
            throw new DidomiNotReadyException();
        }
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences("didomi_stand_in", Context.MODE_PRIVATE);
    }

    private void showNotice(AppCompatActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Your consent")
                .setMessage("We and our partners use cookies to personalise content and ads.")
                .setPositiveButton("Agree", (dialog, which) -> choose(true))
                .setNegativeButton("Disagree", (dialog, which) -> choose(false))
                .show();
    }

    private void choose(boolean consent) {
        preferences().edit().putBoolean("consent", consent).apply();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.consentChanged(new ConsentChangedEvent());
        }
    }
}
