/*
 * Stand-in for the Batch SDK (Batch's push, messaging and inbox service is not reachable here).
 * It keeps its settings in memory and the user data, installation id, tracked events and the local
 * inbox in its own SharedPreferences ("batch_stand_in"):
 *   "identifier", one entry per attribute ("attribute.<name>", typed), one string set per tag
 *   collection ("tags.<collection>"), "installation_id", "events" (a JSON array of event names)
 *   and "inbox" (a JSON array of the pushes displayed, oldest first).
 * The shape of a push is described in BatchPushPayload.
 */
package com.batch.android;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Everything stays on the device in this stub: nothing registers with Firebase Cloud Messaging,
 * and nothing sends user data, events or read states to a server, as the real SDK does.
 * Notifications appear only when the app's own code passes an intent to Push.displayNotification.
 */
public class Batch {
    private static final String TAG = "Batch";
    static final String PREFERENCES = "batch_stand_in";

    static Config config;
    static Activity currentActivity;

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    static SharedPreferences preferences(Context context) {
        Context appContext = context != null ? context : ActivityThread.currentApplication();
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static JSONArray readArray(SharedPreferences prefs, String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static class Push {
        static boolean manualDisplay;
        static int smallIconResourceId;
        static int notificationsColor;
        private static int lastNotificationId;

        /**
         * This stub stores the flag but nothing reads it. In Batch, true stops the SDK from
         * posting pushes itself, so the app must call displayNotification.
         */
        public static void setManualDisplay(boolean manualDisplay) {
            Push.manualDisplay = manualDisplay;
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setNotificationsColor(int color) {
            notificationsColor = color;
        }

        /** Asks Android for the notification permission, from the current activity when there is one. */
        public static void requestNotificationPermission(Context context) {
            if (Build.VERSION.SDK_INT >= 33 && currentActivity != null) {
                currentActivity.requestPermissions(new String[] {"android.permission.POST_NOTIFICATIONS"}, 0);
            }
        }

        /** Whether the intent carries a Batch message. */
        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return intent != null && intent.getStringExtra(BatchPushPayload.MESSAGE_EXTRA) != null;
        }

        /** Posts the push as an Android notification and adds it to the local inbox. */
        public static void displayNotification(Context context, Intent intent) {
            BatchPushPayload payload;
            try {
                payload = BatchPushPayload.payloadFromReceiverIntent(intent);
            } catch (BatchPushPayload.ParsingException e) {
                Log.e(TAG, "Push not displayed", e);
                return;
            }
            String channelId = resourceString(context, "notification_channel_id", "default");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        resourceString(context, "notification_channel_name", channelId),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The payload's picture is never used here, so no big-picture style is added; Batch
            // shows a push's image.
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(smallIconResourceId != 0 ? smallIconResourceId : android.R.drawable.ic_dialog_info)
                    .setColor(notificationsColor)
                    .setContentTitle(payload.title)
                    .setContentText(payload.body)
                    .setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.putExtra("batchPushPayload", intent.getExtras());
                builder.setContentIntent(PendingIntent.getActivity(context, lastNotificationId + 1, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(++lastNotificationId, builder.build());
            addToInbox(context, intent.getExtras(), payload.source);
        }

        private static void addToInbox(Context context, Bundle extras, String source) {
            SharedPreferences prefs = preferences(context);
            JSONArray inbox = readArray(prefs, "inbox");
            try {
                JSONObject payload = new JSONObject();
                for (String key : extras.keySet()) {
                    if (extras.get(key) instanceof String) {
                        payload.put(key, extras.getString(key));
                    }
                }
                inbox.put(new JSONObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("date", System.currentTimeMillis())
                        .put("unread", true)
                        .put("source", source)
                        .put("payload", payload));
            } catch (JSONException e) {
                Log.e(TAG, "Push not added to the inbox", e);
                return;
            }
            prefs.edit().putString("inbox", inbox.toString()).apply();
        }

        private static String resourceString(Context context, String name, String fallback) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? fallback : context.getString(id);
        }
    }

    public static class Messaging {
        static boolean automaticMode = true;

        /**
         * This stub only stores the flag, and no in-app message is ever shown either way. In
         * Batch, automatic mode decides whether messages display without the app's help.
         */
        public static void setAutomaticMode(boolean automaticMode) {
            Messaging.automaticMode = automaticMode;
        }
    }

    public static class User {
        /** The installation id, made at the first call and kept. */
        public static String getInstallationID() {
            SharedPreferences prefs = preferences(null);
            String id = prefs.getString("installation_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("installation_id", id).apply();
            }
            return id;
        }

        /**
         * This stub only appends the name locally and sends nothing; Batch reports the event to
         * its servers.
         */
        public static void trackEvent(String event) {
            SharedPreferences prefs = preferences(null);
            prefs.edit().putString("events", readArray(prefs, "events").put(event).toString()).apply();
        }

        public static Editor editor() {
            return new Editor();
        }

        /** Collects user data changes and writes them on save(). */
        public static class Editor {
            private final List<Runnable> changes = new ArrayList<>();
            private SharedPreferences.Editor prefsEditor;
            private SharedPreferences prefs;

            public Editor setIdentifier(String identifier) {
                changes.add(() -> prefsEditor.putString("identifier", identifier));
                return this;
            }

            public Editor setAttribute(String key, boolean value) {
                changes.add(() -> prefsEditor.putBoolean("attribute." + key, value));
                return this;
            }

            public Editor setAttribute(String key, long value) {
                changes.add(() -> prefsEditor.putLong("attribute." + key, value));
                return this;
            }

            public Editor setAttribute(String key, String value) {
                changes.add(() -> prefsEditor.putString("attribute." + key, value));
                return this;
            }

            public Editor addTag(String collection, String tag) {
                changes.add(() -> editTags(collection, tag, true));
                return this;
            }

            public Editor removeTag(String collection, String tag) {
                changes.add(() -> editTags(collection, tag, false));
                return this;
            }

            private void editTags(String collection, String tag, boolean add) {
                Set<String> tags = new HashSet<>(prefs.getStringSet("tags." + collection, new HashSet<>()));
                if (add) {
                    tags.add(tag);
                } else {
                    tags.remove(tag);
                }
                prefsEditor.putStringSet("tags." + collection, tags);
            }

            public void save() {
                prefs = preferences(null);
                prefsEditor = prefs.edit();
                for (Runnable change : changes) {
                    change.run();
                }
                prefsEditor.apply();
            }
        }
    }

    public static class Inbox {
        /** A fetcher of the local inbox for that user; its fetches fail without identifier or token. */
        public static BatchInboxFetcher getFetcher(Context context, String identifier, String authenticationKey) {
            return new BatchInboxFetcher(context, identifier, authenticationKey);
        }
    }
}
