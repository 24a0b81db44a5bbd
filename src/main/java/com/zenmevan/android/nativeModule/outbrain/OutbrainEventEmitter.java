/*
 * Converts an Outbrain recommendations response into a React WritableMap and sends it to JS as the
 * onRecommendationResponse direct event for a single view tag. The Events array lists the names
 * that the view managers export, and the StringDef restricts receiveEvent to those names. The view
 * must call setViewId before events can reach the right view.
 */
package com.zenmevan.android.nativeModule.outbrain;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.Outbrain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OutbrainEventEmitter {

    private static final String ON_RECOMMENDATION_RESPONSE = "onRecommendationResponse";

    /**
     * Both OutbrainManager and RNSFWidgetManager read this array to export their event names.
     */
    static final String[] Events = { ON_RECOMMENDATION_RESPONSE };

    /**
     * The StringDef has source retention only, so it is a lint check on receiveEvent's argument
     * and has no effect at runtime.
     */
    @StringDef({
            ON_RECOMMENDATION_RESPONSE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface OutbrainEvents {}

    private final RCTEventEmitter mEventEmitter;
    private int mViewId = View.NO_ID;


    OutbrainEventEmitter(ReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    void setViewId(int viewId) {
        mViewId = viewId;
    }

    /**
     * Builds {recommendations: {"0": {...}, "1": {...}}}, keyed by each item's string position
     * because WritableMap keys are strings; three results give the keys "0", "1" and "2", and an
     * empty response gives an empty map. The disclosure icon and click URLs are added only when
     * displayDisclosureIcon is true.
     */
    void onRecommendationResponse(OBRecommendationsResponse response){

        WritableMap event = Arguments.createMap();
        WritableMap mapRecommendations = Arguments.createMap();

        int i = 0;
        String idx;

        for (OBRecommendation recommendation : response.getAll()){
            WritableMap singleRecommendation = Arguments.createMap();

            singleRecommendation.putString("source", recommendation.getSourceName());
            singleRecommendation.putString("imageUrl", recommendation.getThumbnail().getUrl());
            singleRecommendation.putString("content", recommendation.getContent());
            singleRecommendation.putString("redirectUrl", Outbrain.getUrl(recommendation));
            singleRecommendation.putString("outbrainAboutURL", Outbrain.getOutbrainAboutURL());

            if (recommendation.shouldDisplayDisclosureIcon()) {
                singleRecommendation.putBoolean("displayDisclosureIcon", true);
                singleRecommendation.putString("disclosureIconUrl", recommendation.getDisclosure().getIconUrl());
                singleRecommendation.putString("disclosureClickUrl", recommendation.getDisclosure().getClickUrl());
            } else {
                singleRecommendation.putBoolean("displayDisclosureIcon", false);
            }

            idx = Integer.toString(i);
            mapRecommendations.putMap(idx, singleRecommendation);
            i++;
        }

        event.putMap("recommendations", mapRecommendations);
        receiveEvent(ON_RECOMMENDATION_RESPONSE, event);
    }

    private void receiveEvent(@NonNull @OutbrainEvents String eventName, WritableMap event) {
        mEventEmitter.receiveEvent(mViewId, eventName, event);
    }

}
