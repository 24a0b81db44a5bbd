/*
 * React Native module, exposed to JavaScript as "Notifications", that bridges push messages,
 * opt-in state, segment subscriptions and the Batch inbox. Opt-in and segment choices are stored
 * in two places: the private "NotificationPreferences" file, which answers the JS getters, and
 * Batch user attributes and tags. Messages and token refreshes arrive as in-package broadcasts
 * from MessagingService; registerToNotification installs receivers that re-emit them as
 * "notification" and "pushToken" device events. The inbox methods share inboxFetcher and historic,
 * so inbox_fetchNotificationsForUserIdentifier must succeed before paging or marking as read.
 * Lifecycle callbacks update State and remember the latest intent that carries a Batch push
 * payload.
 */
package com.zenmevan.android.nativeModule.batch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.BatchInboxFetcher;
import com.batch.android.BatchInboxNotificationContent;
import com.batch.android.BatchPushPayload;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class NotificationsModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener {
    private static final String TAG = "NotificationsModule";

    /**
     * Batch attribute key. The SharedPreferences copy of the same flag is stored under the literal
     * "IS_OPTIN" by saveNotificationOptInState.
     */
    private final String IS_OPTIN = "is_optin";

    /**
     * When a collection has this name, a segment is stored as one boolean under THEMA_PREFIX +
     * segment instead of as a member of a string set.
     */
    private final String THEMA_PUSH_OPTIN = "push_optins";
    private final String NOTIFICATION_PREFERENCES = "NotificationPreferences";
    private final String THEMA_PREFIX = "thema_";
    private final int MAX_NOTIFICATIONS_COUNT = 100;

    /**
     * Set by onHostResume, onNewIntent and getInitialNotification whenever an intent carries
     * "batchPushPayload". Once set it stays set, since nothing in this class clears it.
     */
    private Intent initialNotificationIntent;
    /**
     * Null until inbox_fetchNotificationsForUserIdentifier creates it; each later call replaces
     * it.
     */
    private BatchInboxFetcher inboxFetcher = null;
    /**
     * Fetched inbox items in delivery order: the first page replaces the list and each later page
     * is appended, so an index sent from JS counts from the first item of the first page.
     */
    private List<BatchInboxNotificationContent> historic;
    private Intent initIntent;

    /**
     * Listener registration lets onHostResume and onNewIntent track foreground state and the
     * notification intent.
     */
    public NotificationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getReactApplicationContext().addLifecycleEventListener(this);
        getReactApplicationContext().addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "Notifications";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void registerToNotification() {
        registerTokenRefreshHandler();
        registerMessageHandler();
    }

    @ReactMethod
    public void updateSegments(String segment, Boolean isOptIn) {
        SharedPreferences prefs = getNotificationPreferences();
        // A stored choice takes precedence over the argument. If thema_<segment> exists, its
        // boolean is used, so isOptIn only seeds segments never set before; for example, stored
        // false with isOptIn true keeps the segment unsubscribed. The result is written back and
        // mirrored as a Batch tag.
        Boolean value = prefs.contains(THEMA_PREFIX + segment) ? Boolean.valueOf(prefs.getBoolean(THEMA_PREFIX + segment, false)) : isOptIn;
        subsribeToSegmentInCollection(segment, value, THEMA_PUSH_OPTIN);
    }

    @ReactMethod
    public void pushToken(Promise promise) {
        // getToken(true) forces a fresh Firebase Installations auth token instead of a cached one.
        // The promise resolves with the token string, or rejects when the task fails or returns no
        // result.
        FirebaseInstallations.getInstance()
            .getToken(true)
            .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(Task<InstallationTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        promise.resolve(task.getResult().getToken());
                    } else {
                        promise.reject("Unable to get Installation auth token");
                    }
                }
            });
    }

    @ReactMethod
    public void optin() {
        // The local flag is saved asynchronously with apply before the Batch attribute is saved.
        saveNotificationOptInState(true);
        Batch.User.editor().setAttribute(IS_OPTIN, true).save();
    }

    @ReactMethod
    public void optout() {
        saveNotificationOptInState(false);
        Batch.User.editor().setAttribute(IS_OPTIN, false).save();
    }

    /**
     * thema is the collection name. With THEMA_PUSH_OPTIN a boolean per segment is stored; any
     * other name adds the segment to a string set stored under that name.
     */
    @ReactMethod
    public void addTag(String segment, String thema) {
        subsribeToSegmentInCollection(segment, true, thema);
    }

    @ReactMethod
    public void removeTag(String segment, String thema) {
        subsribeToSegmentInCollection(segment, false, thema);
    }

    /**
     * Local preferences are committed first, then the Batch tag (collection, segment) is added or
     * removed, so both stores carry the same choice.
     */
    private void subsribeToSegmentInCollection(String segment, Boolean subscribe, String collection) {
        registerThemaPush(segment, subscribe, collection);
        if (subscribe) {
            Batch.User.editor().addTag(collection, segment).save();
        } else {
            Batch.User.editor().removeTag(collection, segment).save();
        }
    }

    @ReactMethod
    public void batchInstallationId(final Promise promise) {
        promise.resolve(Batch.User.getInstallationID());
    }

    @ReactMethod
    public void getStateForThemaPush(String segment, String collection, final Promise promise) {
        SharedPreferences prefs = getNotificationPreferences();
        if (collection.equals(THEMA_PUSH_OPTIN)) {
            promise.resolve(prefs.getBoolean(THEMA_PREFIX + segment, false));
        } else {
            Set<String> tags = prefs.getStringSet(collection, null);
            if (tags != null) {
                promise.resolve(tags.contains(segment));
            } else {
                promise.resolve(false);
            }
        }
    }

    @ReactMethod
    public void updateAuthenticatedBatchUser(String token, String identifier, String title, int status, int type, Boolean isSubscribe, Boolean isPremium) {
        // Sets the Batch custom user id and all attributes in a single save; the token is stored
        // under "user_token_apns".
        Batch.User.editor()
                .setIdentifier(identifier)
                .setAttribute("user_token_apns", token)
                .setAttribute("user_title", title)
                .setAttribute("user_status", status)
                .setAttribute("user_type", type)
                .setAttribute("user_issubscriber", isSubscribe)
                .setAttribute("user_ispremium", isPremium)
                .save();
    }

    @ReactMethod
    public void updateBatchUserAttribute(String key, Boolean value) {
        Batch.User.editor()
                .setAttribute(key, value)
                .save();
    }

    @ReactMethod
    public void hasPushPermission(Promise promise) {
        // Returns the locally stored opt-in flag, which is true when never saved. It does not ask
        // the system; hasNotificationPermission does that.
        promise.resolve(getNotificationOptInstate());
    }

    @ReactMethod
    public void getInitialNotification(final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            // A payload on the current launch intent replaces the remembered intent. Otherwise an
            // intent remembered earlier is still returned, and the result is null only if no
            // payload intent has ever been seen or there is no activity.
            if (intent.getBundleExtra("batchPushPayload") != null) {
                initialNotificationIntent = intent;
            }

            WritableMap notificationMap = null;
            if (initialNotificationIntent != null) {
                notificationMap = parseIntent(initialNotificationIntent);
            }
            promise.resolve(notificationMap);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void optinCollection(String collectionName, final Promise promise) {
        SharedPreferences prefs = getNotificationPreferences();
        WritableNativeArray catsArray = new WritableNativeArray();
        if (prefs != null) {
            Set<String> cats = prefs.getStringSet(collectionName, new HashSet<String>());
            for (String cat : cats) {
                catsArray.pushString(cat);
            }
            promise.resolve(catsArray);
        }
        else {
            promise.resolve(catsArray);
        }

    }

    @ReactMethod
    public void inboxMarkNotificationAsRead(final int indice) {
        // indice is a position in historic, so a successful inbox fetch must come first and the
        // index must be within the items fetched so far.
        BatchInboxNotificationContent notificationContent = historic.get(indice);
        inboxFetcher.markAsRead(notificationContent);
    }

    @ReactMethod
    public void inboxMarkAllNotificationsAsRead() {
        inboxFetcher.markAllAsRead();
    }

    @ReactMethod
    public void notificationHaveBeenAskedState(Promise promise) {
        // On Android 13 and above this resolves the local opt-in flag (true by default); older
        // versions always resolve true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            promise.resolve(getNotificationOptInstate());
            return;
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void requestNotificationPermission(Promise promise) {
        // On Android 13 and above, Batch asks for the runtime notification permission and the
        // channel is created. The promise resolves true at once, without waiting for the user's
        // answer; older versions resolve false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReactApplicationContext context = getReactApplicationContext();
            Batch.Push.requestNotificationPermission(context);
            BatchHelper.createNotificationChannel(context);
            promise.resolve(true);
            return;
        }
        promise.resolve(false);
    }

    private Boolean areNotifcationEnabled() {
        Boolean isEnabled = false;
        Context context = getReactApplicationContext().getBaseContext();
        // Below API 24 (N) this returns false without asking; from 24 on it returns
        // NotificationManager.areNotificationsEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Verifying if notifications are allowed for this Application
                isEnabled = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .areNotificationsEnabled();
        }
        return isEnabled;
    }

    @ReactMethod
    public void hasNotificationPermission(Promise promise) {
        promise.resolve(areNotifcationEnabled());
    }

    @ReactMethod
    public void inbox_fetchMoreNotifications(final Promise promise) {
        // Appends the next page to historic so indices keep counting from the first page, and
        // resolves only the new page's items. morePagesAvailable is not passed to JS.
        inboxFetcher.fetchNextPage(new BatchInboxFetcher.OnNextPageFetchedListener() {
            @Override
            public void onFetchSuccess(List<BatchInboxNotificationContent> nextPageNotifications, boolean morePagesAvailable) {
                historic.addAll(nextPageNotifications);
                WritableArray array = new WritableNativeArray();
                for (BatchInboxNotificationContent inboxNotificationContent : nextPageNotifications) {
                    WritableMap content = mapRawInbox(inboxNotificationContent);
                    array.pushMap(content);
                }
                promise.resolve(array);
            }

            @Override
            public void onFetchFailure(String errorMessage) {
                promise.reject("Unable to load last inbox notifications");
            }
        });
    }

    /**
     * Builds the JS shape of an item: source is 2 for TRANSACTIONAL and 1 for any other source,
     * every raw payload entry is copied under "_data", and title and attachmentUrl are added only
     * when non-empty.
     */
    private WritableMap mapRawInbox(BatchInboxNotificationContent content) {
        Integer fromInbox = 0;
        switch (content.getSource()) {
            case TRANSACTIONAL:
                fromInbox = 2;
                break;
            default:
                fromInbox = 1;
                break;
        }
        String title = content.getTitle();
        String attachmentUrl = "";
        // A payload that fails to parse leaves attachmentUrl empty, so the key is left out and the
        // rest of the fetch still succeeds.
        try {
            if (content.getPushPayload().hasBigPicture()) {
                attachmentUrl = content.getPushPayload().getBigPictureURL(getReactApplicationContext());
            }
        } catch (BatchPushPayload.ParsingException e) {
            System.out.println("Fail to fetch attachment picture");
        }

        WritableMap map = new WritableNativeMap();
        map.putString("identifier", content.getNotificationIdentifier());
        map.putString("body", content.getBody());
        map.putBoolean("isUnread", content.isUnread());
        // Epoch milliseconds from Date.getTime, stored as a double because the bridge map has no
        // long type.
        map.putDouble("date", content.getDate().getTime());
        map.putInt("source", fromInbox);

        WritableMap dataMap = new WritableNativeMap();
        Map<String, String> data = content.getRawPayload();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataMap.putString(entry.getKey(), entry.getValue());
        }
        map.putMap("_data", dataMap);

        if (!StringUtils.isEmpty(title)) {
            map.putString("title", title);
        }
        if (!StringUtils.isEmpty(attachmentUrl)) {
            map.putString("attachmentUrl", attachmentUrl);
        }
        return map;
    }

    @ReactMethod
    public void inbox_fetchNotificationsForUserIdentifier(String identifier, String identity_token, final Promise promise) {
        // Each call builds a new fetcher for this identifier and token, with a fetch limit of 200.
        // Later paging and mark-as-read calls use the most recent user.
        inboxFetcher = Batch.Inbox.getFetcher(getReactApplicationContext(), identifier, identity_token);
        inboxFetcher.setFetchLimit(200);

        inboxFetcher.fetchNewNotifications(new BatchInboxFetcher.OnNewNotificationsFetchedListener() {
            @Override
            public void onFetchSuccess(List<BatchInboxNotificationContent> newNotifications, boolean morePagesAvailable, boolean hasCacheData) {
                // The list is kept as given, not copied, and paging later grows it in place.
                historic = newNotifications;
                WritableArray array = new WritableNativeArray();
                for (BatchInboxNotificationContent inboxNotificationContent : newNotifications) {
                    WritableMap content = mapRawInbox(inboxNotificationContent);
                    array.pushMap(content);
                }
                promise.resolve(array);
            }

            @Override
            public void onFetchFailure(String errorMessage) {
                promise.reject("Unable to load last inbox notifications");
            }
        });
    }

    /**
     * Adds the extra "initial" = true and returns the same intent instance.
     */
    private Intent setAsInitialNotification(Intent notifIntent) {
        notifIntent.putExtra("initial", true);
        return notifIntent;
    }

    private SharedPreferences getNotificationPreferences() {
        // One private preferences file backs every getter and setter in this module.
        return getReactApplicationContext().getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void saveNotificationOptInState(Boolean isOptIn) {
        SharedPreferences sharedPref = getNotificationPreferences();
        SharedPreferences.Editor prefEditor = sharedPref.edit();

        prefEditor.putBoolean("IS_OPTIN", isOptIn);
        prefEditor.apply();
    }

    private Boolean getNotificationOptInstate() {
        SharedPreferences sharedPref = getNotificationPreferences();
        // Defaults to true, so an install that never saved the flag reports opted in.
        return sharedPref.getBoolean("IS_OPTIN", true);
    }

    /**
     * THEMA_PUSH_OPTIN stores a boolean at thema_<segment>; any other collection stores a string
     * set under the collection name. For example, collection "sports", segment "foot", isOptIn
     * true on an empty store gives {"foot"}. commit writes synchronously, so an immediate
     * getStateForThemaPush sees the change.
     */
    private void registerThemaPush(String segment, Boolean isOptIn, String collection) {
        SharedPreferences sharedPref = getNotificationPreferences();
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        if (collection.equals(THEMA_PUSH_OPTIN)) {
            prefEditor.putBoolean(THEMA_PREFIX + segment, isOptIn);
        } else {
            // A missing set starts empty, so removing from it still stores an empty set. The stored
            // set is copied: SharedPreferences writes only a set that differs from the one it holds.
            Set<String> categories = new HashSet<String>(sharedPref.getStringSet(collection, new HashSet<String>()));

            // Adding a segment already present, or removing one that is absent, leaves the set
            // unchanged.
            if (isOptIn) {
                categories.add(segment);
            } else {
                categories.remove(segment);
            }

            prefEditor.putStringSet(collection, categories);
        }
        prefEditor.commit();
    }

    private void sendEvent(String eventName, Object params) {
        // Events are emitted only while the JS instance is active; otherwise they are dropped.
        if (getReactApplicationContext().hasActiveCatalystInstance()) {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    private void sendNotificationToApp(Object params) {
        sendEvent("notification", params);
    }

    private void registerTokenRefreshHandler() {
        IntentFilter intentFilter = new IntentFilter("RefreshToken");

        // Handles MessagingService's "RefreshToken" broadcast and forwards the token as a
        // "pushToken" event while JS is active.
        getReactApplicationContext().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (getReactApplicationContext().hasActiveCatalystInstance()) {
                            String token = intent.getStringExtra("token");
                            sendEvent("pushToken", token);
                            abortBroadcast();
                        }
                    }
                }, intentFilter
        );
    }

    private void registerMessageHandler() {
        IntentFilter intentFilter = new IntentFilter("Message");

        getReactApplicationContext().registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (getReactApplicationContext().hasActiveCatalystInstance()) {
                            // The whole RemoteMessage arrives as a Parcelable extra. Its data map
                            // is copied as strings, so {"article_id":"42"} becomes the payload
                            // {article_id: "42"}. Only when data is present is the event sent and
                            // the ordered broadcast stopped for lower-priority receivers;
                            // otherwise the broadcast continues.
                            RemoteMessage message = intent.getParcelableExtra("data");
                            WritableMap fcmMap = Arguments.createMap();
                            if (message.getData() != null) {
                                Map<String, String> notifications = message.getData();
                                Set<String> notificationSet = notifications.keySet();
                                for (String key : notificationSet) {
                                    fcmMap.putString(key, notifications.get(key));
                                }
                                sendNotificationToApp(fcmMap);
                                abortBroadcast();
                            }
                        }
                    }
                }, intentFilter
        );
    }

    /**
     * Debug helper that logs each extra as its key, value and class name.
     */
    private void logIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        } else {
            Log.w(TAG, "Empty extras intent");
        }
    }

    /**
     * Payload for getInitialNotification: all extras converted through Arguments.fromBundle, or an
     * empty map when there are none or conversion throws. Then "fcm": {action} and
     * opened_from_tray = 1 are added.
     */
    private WritableMap parseIntent(Intent intent) {
        WritableMap params = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                params = Arguments.fromBundle(bundle);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                params = Arguments.createMap();
            }
        } else {
            params = Arguments.createMap();
        }

        WritableMap fcm = Arguments.createMap();
        fcm.putString("action", intent.getAction());
        params.putMap("fcm", fcm);
        params.putInt("opened_from_tray", 1);
        return params;
    }

    @Override
    public void onHostResume() {
        // PushService reads this flag to choose its display path.
        State.getInstance().setIsInForeground(true);
        // Catches the launch intent when the app is resumed from a tapped Batch notification.
        Intent batchIntent = getCurrentActivity().getIntent();
        if (batchIntent.getBundleExtra("batchPushPayload") != null) {
            initialNotificationIntent = batchIntent;
        }
    }

    @Override
    public void onHostPause() {
        State.getInstance().setIsInForeground(false);
    }

    @Override
    public void onHostDestroy() {
        
    }

    @Override
    public void onActivityResult(Activity activity, int request, int response, Intent intent) {

    } 

    @Override
    public void onNewIntent(Intent intent) {
        // An activity that is already running receives a later notification tap here, and the
        // intent is remembered for getInitialNotification.
        Bundle bundle = intent.getBundleExtra("batchPushPayload");
        if (bundle != null) {
            initialNotificationIntent = intent;
        }
    }
}
