/*
 * Stand-in for the Outbrain SDK (its recommendation servers are not reachable here).
 * Recommendations come from a local stock per widget id that only a test's or the example's own
 * call to stock() fills; an unregistered SDK, an empty key or an empty stock answer through the
 * failure callback. Answers arrive later on the main thread, as after a network call.
 */
package com.outbrain.OBSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Outbrain {
    private static final Map<String, List<OBRecommendation>> stock = new HashMap<>();
    private static String apiKey;
    private static boolean testMode;
    private static boolean testRTB;

    public static void register(Context context, String key) throws OutbrainException {
        if (TextUtils.isEmpty(key)) {
            throw new OutbrainException("An Outbrain key is required");
        }
        apiKey = key;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void testRTB(boolean enabled) {
        testRTB = enabled;
    }

    /** Stocks the recommendations that the widget with that id shows. */
    public static synchronized void stock(String widgetId, List<OBRecommendation> recommendations) {
        stock.put(widgetId, new ArrayList<>(recommendations));
    }

    /** The widget's stocked recommendations, or null when it has none. */
    public static synchronized List<OBRecommendation> stocked(String widgetId) {
        List<OBRecommendation> recommendations = stock.get(widgetId);
        return apiKey == null || recommendations == null || recommendations.isEmpty() ? null : recommendations;
    }

    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        List<OBRecommendation> recommendations = stocked(request.getWidgetId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (recommendations == null) {
                listener.onOutbrainRecommendationsFailure(new OutbrainException(apiKey == null
                        ? "Outbrain is not registered" : "No recommendations for widget " + request.getWidgetId()));
            } else {
                listener.onOutbrainRecommendationsSuccess(new OBRecommendationsResponse(recommendations));
            }
        });
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.getUrl();
    }

    public static String getOutbrainAboutURL() {
        return "about:recommendations";
    }
}
