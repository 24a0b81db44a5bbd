/*
 * Stand-in for the Batch SDK's inbox fetcher: it pages through the Batch stand-in's local inbox,
 * newest first, up to the fetch limit, and answers on the main thread as after a network call.
 */
package com.batch.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox read here holds only the pushes this device displayed through the stub, and read marks
 * change only that local copy. Batch's fetcher loads the user's notifications from its servers.
 */
public class BatchInboxFetcher {
    static final int PAGE_SIZE = 20;

    private final Context context;
    private final boolean authenticated;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int fetchLimit = 200;
    private int fetched;
    private final List<BatchInboxNotificationContent> handedOut = new ArrayList<>();

    BatchInboxFetcher(Context context, String identifier, String authenticationKey) {
        this.context = context;
        this.authenticated = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(authenticationKey);
    }

    public void setFetchLimit(int fetchLimit) {
        this.fetchLimit = fetchLimit;
    }

    public void fetchNewNotifications(OnNewNotificationsFetchedListener listener) {
        fetched = 0;
        fetchPage((page, more) -> listener.onFetchSuccess(page, more, false), listener::onFetchFailure);
    }

    public void fetchNextPage(OnNextPageFetchedListener listener) {
        fetchPage(listener::onFetchSuccess, listener::onFetchFailure);
    }

    private interface PageCallback {
        void onPage(List<BatchInboxNotificationContent> page, boolean morePagesAvailable);
    }

    private interface FailureCallback {
        void onFailure(String errorMessage);
    }

    private void fetchPage(PageCallback onPage, FailureCallback onFailure) {
        if (!authenticated) {
            mainHandler.post(() -> onFailure.onFailure("An identifier and an authentication key are required"));
            return;
        }
        JSONArray inbox = Batch.readArray(Batch.preferences(context), "inbox");
        int available = Math.min(inbox.length(), fetchLimit);
        List<BatchInboxNotificationContent> page = new ArrayList<>();
        for (int i = fetched; i < available && page.size() < PAGE_SIZE; i++) {
            page.add(new BatchInboxNotificationContent(inbox.optJSONObject(inbox.length() - 1 - i)));
        }
        fetched += page.size();
        handedOut.addAll(page);
        boolean more = fetched < available;
        mainHandler.post(() -> onPage.onPage(page, more));
    }

    public void markAsRead(BatchInboxNotificationContent notification) {
        notification.unread = false;
        markRead(notification.getNotificationIdentifier());
    }

    public void markAllAsRead() {
        for (BatchInboxNotificationContent notification : handedOut) {
            notification.unread = false;
        }
        markRead(null);
    }

    /** Marks the notification with that id, or every one for a null id, as read. */
    private void markRead(String id) {
        SharedPreferences prefs = Batch.preferences(context);
        JSONArray inbox = Batch.readArray(prefs, "inbox");
        try {
            for (int i = 0; i < inbox.length(); i++) {
                if (id == null || id.equals(inbox.getJSONObject(i).optString("id"))) {
                    inbox.getJSONObject(i).put("unread", false);
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("inbox", inbox.toString()).apply();
    }

    public interface OnNewNotificationsFetchedListener {
        void onFetchSuccess(List<BatchInboxNotificationContent> notifications, boolean foundMore, boolean hasCacheData);

        void onFetchFailure(String error);
    }

    public interface OnNextPageFetchedListener {
        void onFetchSuccess(List<BatchInboxNotificationContent> notifications, boolean foundMore);

        void onFetchFailure(String error);
    }
}
