/*
 * Stand-in for the Batch SDK's push payload. A push is an intent whose string extra "com.batch"
 * holds the message as JSON: {"title": "...", "body": "...", "picture": "https://...", "source":
 * "TRANSACTIONAL"} (body required; title, big picture and source, CAMPAIGN by default, optional).
 * The intent's other string extras are the raw payload.
 */
package com.batch.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchPushPayload {
    static final String MESSAGE_EXTRA = "com.batch";

    final String title;
    final String body;
    final String picture;
    final String source;

    BatchPushPayload(JSONObject message) throws ParsingException {
        if (!message.has("body")) {
            throw new ParsingException("The message has no body");
        }
        title = message.optString("title", null);
        body = message.optString("body");
        picture = message.optString("picture", null);
        source = message.optString("source", BatchInboxNotificationContent.Source.CAMPAIGN.name());
    }

    public static BatchPushPayload payloadFromReceiverIntent(Intent intent) throws ParsingException {
        Bundle extras = intent.getExtras();
        String message = extras == null ? null : extras.getString(MESSAGE_EXTRA);
        if (message == null) {
            throw new ParsingException("No Batch message in the push");
        }
        try {
            return new BatchPushPayload(new JSONObject(message));
        } catch (JSONException e) {
            throw new ParsingException("The Batch message is not valid JSON: " + e.getMessage());
        }
    }

    public boolean hasBigPicture() {
        return picture != null && !picture.isEmpty();
    }

    public String getBigPictureURL(Context context) {
        return picture;
    }

    public static class ParsingException extends Exception {
        public ParsingException(String message) {
            super(message);
        }
    }
}
