/*
 * Static setup for the Batch push SDK and the app's notification channel, with no state of its
 * own. configureBatch passes the given API key to Batch and sets the small icon, the accent colour
 * and the display and messaging modes. createNotificationChannel creates the channel named by
 * string resources, and only on Android 13 and above.
 */
package com.zenmevan.android.nativeModule.batch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.zenmevan.android.R;

public class BatchHelper {
    private static final int NOTIFICATIONS_COLORS = 15980055;
    /**
     * Applied only when the channel is first created. An existing channel is left as it is,
     * because creation is skipped once its id exists.
     */
    private static final int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    public static void configureBatch(Context context, String key) {
        Batch.Push.setManualDisplay(false);
        Batch.Push.setSmallIconResourceId(R.mipmap.ic_notif_24px);
        Batch.setConfig(new Config(key));
        // Notification accent colour comes from the splashscreen_bg colour resource.
        Batch.Push.setNotificationsColor(context.getResources().getColor(R.color.splashscreen_bg));
        Batch.Messaging.setAutomaticMode(true);
    }

    public static void createNotificationChannel(Context context) {
        // Runs only on API 33 (TIRAMISU) and above; older versions get no channel from this
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            String id = context.getResources().getString(R.string.notification_channel_id);
            String channelName = context.getResources().getString(R.string.notification_channel_name);
            // The existence check makes repeat calls do nothing, so requestNotificationPermission
            // can call this every time it runs.
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel(id) == null) {
                NotificationChannel channel = new NotificationChannel(id, channelName, NOTIFICATION_CHANNEL_IMPORTANCE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }
}
