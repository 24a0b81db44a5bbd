/*
 * Runs push notifications end to end under Robolectric. deliver() broadcasts a push intent with
 * the receive action to this package and idles the main looper so the receiver runs. It then
 * checks that a job with PushService.JOB_ID was scheduled and calls PushService.onHandleWork with
 * the same intent, because the scheduled job is not run here. The tests read posted notifications
 * from the NotificationManager shadow, logs under the PushService tag, and the preferences written
 * by GtmTags. Foreground state lives in the shared State instance and follows host resume and
 * pause on the JavaScript harness.
 */
package com.zenmevan.android.nativeModule.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.zenmevan.android.JavaScript;
import com.zenmevan.android.R;
import com.zenmevan.android.nativeModule.tracking.GtmTags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {
    /**
     * Robolectric's application context, shared by every step of a test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager lists every notification posted during the test, which is what
     * the assertions count.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The push broadcast reaches PushReceiver, which schedules the work; Android then has PushService handle it. */
    private void deliver(Intent push) throws ReflectiveOperationException {
        // JobIntentService keeps its job scheduler across tests: take this test's.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it has to be opened before it is read through
        // get(null).
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // setPackage addresses the broadcast to this app alone, so only its own receiver handles
        // it.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        // Broadcasts are dispatched on the main looper, so the receiver has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) throws if nothing was scheduled, so a receiver that schedules no job fails here
        // rather than later.
        assertEquals(PushService.JOB_ID, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        Robolectric.buildService(PushService.class).create().get().onHandleWork(push);
    }

    @Test
    public void backgroundPushIsDisplayedOnTheAppsChannel() throws Exception {
        // No activity is resumed in this test, so the push arrives while the app counts as in the
        // background.
        BatchHelper.configureBatch(app, "key");
        deliver(NotificationsModuleTest.push("{\"title\":\"Breaking\",\"body\":\"News\"}"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Breaking", shadowOf(shown.get(0)).getContentTitle());
        // The channel id is read from resources, so renaming the channel keeps this assertion in
        // step.
        assertEquals(app.getString(R.string.notification_channel_id), shown.get(0).getChannelId());
    }

    @Test
    public void foregroundPushIsDisplayedOnlyWhenItsPayloadParses() throws Exception {
        JavaScript js = new JavaScript();
        js.module(new NotificationsPackage(), "Notifications");
        // Resuming the host with a set-up activity is what puts State into the foreground, as the
        // next line checks.
        js.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(State.getInstance().isInForeground());

        // A payload that does not parse posts nothing, but PushService still logs under its tag.
        deliver(NotificationsModuleTest.push("not json"));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(ShadowLog.getLogsForTag("PushService").size() > 0);
        deliver(NotificationsModuleTest.push("{\"body\":\"News\"}"));
        assertEquals(1, shadowOf(manager).size());
        // An intent that carries only an unrelated extra posts nothing more, so the count stays at
        // 1.
        deliver(new Intent().putExtra("other", "push"));
        assertEquals(1, shadowOf(manager).size());

        // Pausing the host returns the shared State to the background, as the next line confirms.
        js.context.onHostPause();
        assertTrue(!State.getInstance().isInForeground());
    }

    @Test
    public void tagManagerTagBecomesABatchEvent() {
        // Only the map that carries batch_event_name records an event; the second map adds
        // nothing, so the stored JSON array holds the single name.
        new GtmTags().execute(Map.of("batch_event_name", "article_read"));
        new GtmTags().execute(Map.of("other", "value"));
        assertEquals("[\"article_read\"]",
                app.getSharedPreferences("batch_stand_in", Context.MODE_PRIVATE).getString("events", null));
    }
}
