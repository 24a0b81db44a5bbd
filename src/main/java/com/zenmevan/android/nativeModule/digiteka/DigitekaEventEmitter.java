/*
 * Sends the onDigitekaLayout event for one DigitekaView to JavaScript, in the form {layout:
 * {width, height}} with the player's pixel size. The view's React tag must be set through
 * setViewId before events are sent.
 */
package com.zenmevan.android.nativeModule.digiteka;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DigitekaEventEmitter {
    private static final String ON_DIGITEKA_LAYOUT = "onDigitekaLayout";

    /**
     * DigitekaManager reads this array to register the direct event types.
     */
    static final String[] Events = {ON_DIGITEKA_LAYOUT};
    private final RCTEventEmitter mEventEmitter;

    /**
     * Stays -1 until DigitekaView.setId passes in the React tag.
     */
    private int mViewId = -1;


    DigitekaEventEmitter(ReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    void setViewId(int viewId) {
        mViewId = viewId;
    }

    void onDigitekaLayout(int width, int height) {
        WritableMap event = Arguments.createMap();
        WritableMap layout = Arguments.createMap();
        layout.putInt("width", width);
        layout.putInt("height", height);
        event.putMap("layout", layout);

        receiveEvent(ON_DIGITEKA_LAYOUT, event);
    }

    private void receiveEvent(String eventName, WritableMap event) {
        mEventEmitter.receiveEvent(mViewId, eventName, event);
    }

    /**
     * A source-only annotation that limits marked String values to the declared event names, for
     * lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef( value = {ON_DIGITEKA_LAYOUT})
    @interface DigitekaEvents
    {
    }
}
