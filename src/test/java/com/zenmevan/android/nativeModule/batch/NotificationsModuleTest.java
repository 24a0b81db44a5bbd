/*
 * Drives NotificationsModule through the JavaScript helper. It checks opt-in state, tags and
 * collections, tokens, user attributes, the initial notification, the inbox and notification
 * permissions. Batch user data is observed in the batch_stand_in preferences, and promises are
 * settled by idling the main looper. The last test checks that MessagingService forwards messages
 * and new tokens as device events only after registerToNotification.
 */
package com.zenmevan.android.nativeModule.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.batch.android.Batch;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.zenmevan.android.JavaScript;
import com.zenmevan.android.JavaScript.Answer;
import com.zenmevan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationsModuleTest {
    private final JavaScript js = new JavaScript();
    /**
     * The module is looked up by the name JavaScript uses for it, so a renamed module fails here.
     */
    private final NotificationsModule notifications = js.module(new NotificationsPackage(), "Notifications");
    /**
     * Batch user data shows up here: the identifier under identifier, attributes under
     * attribute.<name> and tag collections under tags.<collection>.
     */
    private final SharedPreferences batchUser = js.context.getSharedPreferences("batch_stand_in", Context.MODE_PRIVATE);

    /**
     * push() builds a notification intent with a Batch JSON payload and an article extra of 42.
     * The inbox test reads that extra back under _data.
     */
    static Intent push(String message) {
        return new Intent().putExtra("com.batch", message).putExtra("article", "42");
    }

    /**
     * The message carries only an article data entry, which is forwarded to JavaScript as a map.
     */
    private static RemoteMessage message(String article) {
        Bundle data = new Bundle();
        data.putString("article", article);
        return new RemoteMessage(data);
    }

    /**
     * answer() runs the call with a fresh promise and returns its single resolved value. It throws
     * if the promise was resolved zero or several times.
     */
    private Object answer(java.util.function.Consumer<com.facebook.react.bridge.Promise> call) {
        Answer answer = new Answer();
        call.accept(answer.promise);
        return answer.value();
    }

    @Test
    public void optInAndOutSetThePermissionAndTheBatchAttribute() {
        // Push permission is granted before any optout call.
        assertEquals(true, answer(notifications::hasPushPermission));
        notifications.optout();
        assertEquals(false, answer(notifications::hasPushPermission));
        // The default of true makes the assertion fail if optout wrote nothing.
        assertFalse(batchUser.getBoolean("attribute.is_optin", true));
        notifications.optin();
        assertEquals(true, answer(notifications::hasPushPermission));
        assertTrue(batchUser.getBoolean("attribute.is_optin", false));
    }

    @Test
    public void themeSegmentsKeepTheFirstChoiceAndOtherCollectionsKeepSetsOnDisk() throws Exception {
        // Turning sport on and then off leaves it on, because only the first choice is kept for a
        // theme segment.
        notifications.updateSegments("sport", true);
        notifications.updateSegments("sport", false);
        assertEquals(true, answer(p -> notifications.getStateForThemaPush("sport", "push_optins", p)));
        assertEquals(Set.of("sport"), batchUser.getStringSet("tags.push_optins", null));
        // removeTag still clears the theme tag, so the state turns false.
        notifications.removeTag("sport", "push_optins");
        assertEquals(false, answer(p -> notifications.getStateForThemaPush("sport", "push_optins", p)));

        assertEquals(false, answer(p -> notifications.getStateForThemaPush("city", "places", p)));
        notifications.addTag("city", "places");
        notifications.addTag("sea", "places");
        notifications.removeTag("city", "places");
        assertEquals(false, answer(p -> notifications.getStateForThemaPush("city", "places", p)));
        // optinCollection resolves an array of the tags remaining in that collection. Here city
        // was removed, so only sea is left.
        ReadableArray places = (ReadableArray) answer(p -> notifications.optinCollection("places", p));
        assertEquals(1, places.size());
        assertEquals("sea", places.getString(0));
        // An unknown collection resolves an empty array rather than rejecting.
        assertEquals(0, ((ReadableArray) answer(p -> notifications.optinCollection("none", p))).size());
        assertEquals(Set.of("sea"), batchUser.getStringSet("tags.places", null));
        // The next start reads the file.
        String onDisk = Files.readString(new File(js.context.getDataDir(), "shared_prefs/NotificationPreferences.xml").toPath());
        assertTrue(onDisk.contains(">sea<") && !onDisk.contains(">city<"));
    }

    @Test
    public void pushTokenIsRenewedAndInstallationIdIsKept() {
        Object token = answer(notifications::pushToken);
        assertNotNull(token);
        // Each pushToken call resolves a new value, while the installation id stays the same
        // between calls.
        assertFalse(token.equals(answer(notifications::pushToken)));
        Object id = answer(notifications::batchInstallationId);
        assertEquals(id, answer(notifications::batchInstallationId));
    }

    @Test
    public void userDataReachesBatch() {
        // The arguments are stored as follows: apns under attribute.user_token_apns, user-1 as the
        // identifier, 2 as user_status, true as user_issubscriber and false as user_ispremium.
        notifications.updateAuthenticatedBatchUser("apns", "user-1", "Mr", 2, 3, true, false);
        // A single attribute is stored under its own name with the attribute. prefix.
        notifications.updateBatchUserAttribute("likes_sport", true);
        assertEquals("user-1", batchUser.getString("identifier", null));
        assertEquals("apns", batchUser.getString("attribute.user_token_apns", null));
        assertEquals(2, batchUser.getLong("attribute.user_status", 0));
        assertTrue(batchUser.getBoolean("attribute.user_issubscriber", false));
        assertFalse(batchUser.getBoolean("attribute.user_ispremium", true));
        assertTrue(batchUser.getBoolean("attribute.likes_sport", false));
    }

    @Test
    public void initialNotificationComesFromTheOpeningIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent("open")).setup().get();
        js.context.onHostResume(activity);
        // An opening intent without batchPushPayload gives no initial notification.
        assertNull(answer(notifications::getInitialNotification));

        Bundle payload = new Bundle();
        payload.putString("com.batch", "{\"body\":\"Hello\"}");
        // The intent is replaced after the resume, so the answer proves the notification was
        // captured when the host resumed.
        activity.setIntent(new Intent("tap").putExtra("batchPushPayload", payload));
        js.context.onHostResume(activity);
        activity.setIntent(new Intent("open"));
        ReadableMap notification = (ReadableMap) answer(notifications::getInitialNotification);
        assertEquals("tap", notification.getMap("fcm").getString("action"));
        // opened_from_tray is 1 for a notification captured this way.
        assertEquals(1, notification.getInt("opened_from_tray"));

        // A new intent replaces the remembered notification, without any resume.
        notifications.onNewIntent(new Intent("again").putExtra("batchPushPayload", payload));
        assertEquals("again", ((ReadableMap) answer(notifications::getInitialNotification)).getMap("fcm").getString("action"));
    }

    @Test
    public void inboxPagesNewestFirstAndMarksRead() {
        // 25 notifications T1 to T25 are shown, and only T25 has a picture and the TRANSACTIONAL
        // source.
        for (int i = 1; i <= 25; i++) {
            Batch.Push.displayNotification(js.context, push("{\"title\":\"T" + i + "\",\"body\":\"B" + i + "\""
                    + (i == 25 ? ",\"picture\":\"https://example.org/p.jpg\",\"source\":\"TRANSACTIONAL\"}" : "}")));
        }
        ReadableArray first = (ReadableArray) answer(p -> notifications.inbox_fetchNotificationsForUserIdentifier("user-1", "token", p));
        // The first page holds the 20 newest, from T25 down to T6.
        assertEquals(20, first.size());
        ReadableMap newest = first.getMap(0);
        assertEquals("T25", newest.getString("title"));
        assertEquals("https://example.org/p.jpg", newest.getString("attachmentUrl"));
        // TRANSACTIONAL is reported as source 2 and the other notifications as 1. attachmentUrl is
        // present only when a picture was sent.
        assertEquals(2, newest.getInt("source"));
        assertEquals(1, first.getMap(1).getInt("source"));
        assertFalse(first.getMap(1).hasKey("attachmentUrl"));
        assertEquals("42", newest.getMap("_data").getString("article"));
        assertTrue(newest.getBoolean("isUnread"));

        ReadableArray more = (ReadableArray) answer(notifications::inbox_fetchMoreNotifications);
        // The next page holds the remaining 5, T5 down to T1, so the oldest body B1 comes last.
        assertEquals(5, more.size());
        assertEquals("B1", more.getMap(4).getString("body"));

        // Index 21 counts across the whole newest-first list: 0 to 19 are T25 to T6, 20 is T5 and
        // 21 is T4. That is why entry 1 of the next page is read.
        notifications.inboxMarkNotificationAsRead(21);
        ReadableArray again = (ReadableArray) answer(p -> notifications.inbox_fetchNotificationsForUserIdentifier("user-1", "token", p));
        // Marking T4 leaves the others unread, including the newest.
        assertTrue(again.getMap(0).getBoolean("isUnread"));
        ReadableArray marked = (ReadableArray) answer(notifications::inbox_fetchMoreNotifications);
        assertEquals("T4", marked.getMap(1).getString("title"));
        assertFalse(marked.getMap(1).getBoolean("isUnread"));
        notifications.inboxMarkAllNotificationsAsRead();
        assertFalse(((ReadableArray) answer(p -> notifications.inbox_fetchNotificationsForUserIdentifier("user-1", "token", p)))
                .getMap(0).getBoolean("isUnread"));

        Answer noUser = new Answer();
        // answer() expects a resolved promise, so it cannot be used here. A null user identifier
        // makes the fetch reject.
        notifications.inbox_fetchNotificationsForUserIdentifier(null, "token", noUser.promise);
        JavaScript.idle();
        assertEquals(1, noUser.rejected.size());
    }

    @Test
    public void notificationPermissionAnswersOnceAndCreatesTheChannel() {
        assertEquals(true, answer(notifications::hasNotificationPermission));
        // Turning notifications off through the NotificationManager shadow is enough to make the
        // permission answer false.
        shadowOf(js.context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(false, answer(notifications::hasNotificationPermission));

        notifications.optout();
        // optout leaves the asked state false. The request then resolves true and creates the
        // channel whose id comes from the string resources.
        assertEquals(false, answer(notifications::notificationHaveBeenAskedState));
        assertEquals(true, answer(notifications::requestNotificationPermission));
        assertNotNull(js.context.getSystemService(NotificationManager.class)
                .getNotificationChannel(js.context.getString(R.string.notification_channel_id)));
    }

    @Test
    public void messagesAndNewTokensReachJavaScriptOnceRegistered() {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(message("42"));
        // Before registerToNotification, received messages produce no device event.
        assertTrue(js.deviceEvents("notification").isEmpty());

        notifications.registerToNotification();
        service.onMessageReceived(message("42"));
        // Android delivers one ordered broadcast after the other.
        JavaScript.idle();
        service.onMessageReceived(message("43"));
        service.onNewToken("new-token");
        List<Object> messages = js.deviceEvents("notification");
        // Both messages arrive, in the order they were received, 42 then 43.
        assertEquals(2, messages.size());
        assertEquals("42", ((ReadableMap) messages.get(0)).getString("article"));
        assertEquals("43", ((ReadableMap) messages.get(1)).getString("article"));
        // A renewed token is sent to JavaScript as a pushToken device event.
        assertEquals(List.of("new-token"), js.deviceEvents("pushToken"));
        // Other apps get neither the messages nor the token.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(js.context.getPackageName(), sent.getPackage());
        }
    }
}
