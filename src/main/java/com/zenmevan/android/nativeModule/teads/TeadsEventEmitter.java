package com.zenmevan.android.nativeModule.teads;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sends the Teads view's events to JavaScript, addressed to the view's React tag.
 */
public class TeadsEventEmitter {
    private static final String ON_TEADS_LAYOUT = "onTeadsLayout";
    private static final String ON_TEADS_AD_FAILED = "onTeadsAdFailed";

    static final String[] Events = {ON_TEADS_LAYOUT, ON_TEADS_AD_FAILED};

    private final RCTEventEmitter mEventEmitter;
    private int mViewId = -1;

    TeadsEventEmitter(ReactContext reactContext) {
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    void setViewId(int viewId) {
        mViewId = viewId;
    }

    void onTeadsLayout(int width, int height) {
        WritableMap event = Arguments.createMap();
        WritableMap layout = Arguments.createMap();
        layout.putInt("width", width);
        layout.putInt("height", height);
        event.putMap("layout", layout);
        mEventEmitter.receiveEvent(mViewId, ON_TEADS_LAYOUT, event);
    }

    void onTeadsAdFailed(String reason) {
        WritableMap event = Arguments.createMap();
        event.putString("reason", reason);
        mEventEmitter.receiveEvent(mViewId, ON_TEADS_AD_FAILED, event);
    }
}
