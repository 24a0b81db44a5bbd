/*
 * Stand-in for the Batch SDK's inbox notification: one push kept in the Batch stand-in's local
 * inbox.
 */
package com.batch.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The data is the copy the stub saved when it displayed the push, not a record fetched from
 * Batch's servers as in the real SDK.
 */
public class BatchInboxNotificationContent {
    /** Where a notification came from. */
    public enum Source { CAMPAIGN, TRANSACTIONAL }

    final JSONObject stored;
    boolean unread;

    BatchInboxNotificationContent(JSONObject stored) {
        this.stored = stored;
        this.unread = stored.optBoolean("unread", true);
    }

    public String getNotificationIdentifier() {
        return stored.optString("id");
    }

    public String getTitle() {
        return getMessage().optString("title", null);
    }

    public String getBody() {
        return getMessage().optString("body");
    }

    public boolean isUnread() {
        return unread;
    }

    public Date getDate() {
        return new Date(stored.optLong("date"));
    }

    public Source getSource() {
        return Source.valueOf(stored.optString("source", Source.CAMPAIGN.name()));
    }

    public Map<String, String> getRawPayload() {
        Map<String, String> payload = new HashMap<>();
        JSONObject raw = stored.optJSONObject("payload");
        for (Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payload.put(key, raw.optString(key));
        }
        return payload;
    }

    public BatchPushPayload getPushPayload() throws BatchPushPayload.ParsingException {
        return new BatchPushPayload(getMessage());
    }

    private JSONObject getMessage() {
        try {
            return new JSONObject(stored.optJSONObject("payload").optString(BatchPushPayload.MESSAGE_EXTRA));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
