/*
 * Decides whether and how a Batch push is shown. Work arrives through enqueueWork under JOB_ID,
 * and onHandleWork first asks Batch whether to display it. In the background the notification is
 * displayed directly. In the foreground it is displayed only when the intent has extras and its
 * payload parses; a parse failure is logged and nothing is shown. Foreground state comes from
 * State, which NotificationsModule updates.
 */
package com.zenmevan.android.nativeModule.batch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.batch.android.Batch;
import com.batch.android.BatchPushPayload;

public class PushService extends JobIntentService {

    /**
     * JobIntentService uses this id for every piece of work queued for this class.
     */
    static final int JOB_ID = 1002;

    static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PushService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        boolean shouldDisplay = Batch.Push.shouldDisplayPush(this, intent);
        if (shouldDisplay) {
            boolean foreground = State.getInstance().isInForeground();
            if (foreground) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // Validates the payload before displaying it
                        BatchPushPayload.payloadFromReceiverIntent(intent);
                        Batch.Push.displayNotification(this, intent);
                    } catch (BatchPushPayload.ParsingException e) {
                        Log.e("PushService", "Uncaught exception", e);
                    }
                }
            } else {
                Batch.Push.displayNotification(this, intent);
            }
        }
    }
}
