/*
 * Registers the GenericBannerAd view with React Native, creates a SmartAdBannerView for each
 * instance and loads it once enough props have arrived. Props are cached in manager fields rather
 * than on the view, so the most recently created view receives them, and createViewInstance clears
 * the cache for each new view. Each prop setter ignores new values once its cached field is set,
 * then checks whether loading can start. The Events enum supplies both the names that views emit
 * and the registration names exported to JavaScript.
 */
package com.zenmevan.android.nativeModule.ads;

import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zenmevan.android.nativeModule.dfp.DFPConsentHelper;

import java.util.Map;

public class RNGenericAdBannerViewManager extends SimpleViewManager<ViewGroup> {
    private static final String TAG = "RNGenericAdBannerViewManager";

    public static final String REACT_CLASS = "GenericBannerAd";

    public static final String PROP_CUSTOM_HEIGHT = "customHeight";
    public static final String PROP_CUSTOM_WIDTH = "customWidth";
    public static final String PROP_AD_UNIT_ID = "adUnitID";
    public static final String PROP_ADDITIONAL_PARAMETERS = "additionalParameters";

    /**
     * Overwritten by each createViewInstance call, so loads always target the newest view.
     */
    private SmartAdBannerView mBannerView;
    private GAMAdBannerView mGAMView;
    private ThemedReactContext mThemedReactContext;
    private RCTEventEmitter mEventEmitter;
    private Integer customWidth = null;
    private Integer customHeight = null;
    private String adUnitID = null;
    private ReadableMap additionalParameters;

    // events
    public enum Events {
        EVENT_SIZE_CHANGE("onSizeChange"),
        EVENT_RECEIVE_AD("onAdViewDidReceiveAd"),
        EVENT_ERROR("onDidFailToReceiveAdWithError"),
        EVENT_WILL_PRESENT("onAdViewWillPresentScreen"),
        EVENT_WILL_DISMISS("onAdViewWillDismissScreen"),
        EVENT_DID_DISMISS("onAdViewDidDismissScreen"),
        EVENT_WILL_LEAVE_APP("onAdViewWillLeaveApplication");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        /**
         * Returns the JS-side event name, which views pass to receiveEvent and the manager exports
         * as the registration name.
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private Boolean mAcceptedConsent = false;

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext themedReactContext) {
        mThemedReactContext = themedReactContext;
        mEventEmitter = mThemedReactContext.getJSModule(RCTEventEmitter.class);

        // Consent is read once per view from the shared helper; both branches create the same
        // SmartAdBannerView type, built on the application context.
        mAcceptedConsent = DFPConsentHelper.getInstance().acceptedConsent;
        customHeight = null;
        customWidth = null;
        additionalParameters = null;
        adUnitID = null;

        if (mAcceptedConsent) {
            return mBannerView = new SmartAdBannerView(mThemedReactContext.getApplicationContext(), mEventEmitter);
        } else {
            return mBannerView = new SmartAdBannerView(mThemedReactContext.getApplicationContext(), mEventEmitter);
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {

        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Registration names equal the event names, taken from Events. A
        // name emitted by a view but missing here never reaches JS.
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @ReactProp(name = PROP_AD_UNIT_ID)
    public void setAdUnitID(ViewGroup root, String propValue) {
        // Only the first unit ID is kept, and later changes are ignored until a new view resets
        // the cache; the same latch applies to the other three props.
        if (adUnitID == null) {
            adUnitID = propValue;
            loadAdView(root);
        }
    }

    private ReadableMap injectNativeDebugMode(ReadableMap additionalParameters) {
        WritableMap debugMode = new WritableNativeMap();
        debugMode.putString("mode", "debugv6");
        // The props are merged over a map that already holds mode = debugv6, so a "mode" key in
        // the props replaces the injected value.
        debugMode.merge(additionalParameters);
        return debugMode;
    }

    @ReactProp(name = PROP_ADDITIONAL_PARAMETERS)
    public void setPropAdditionalParameters(ViewGroup root, ReadableMap propValue) {
        if (additionalParameters == null) {
            additionalParameters = injectNativeDebugMode(propValue);

            loadAdView(root);
        }
    }

    @ReactProp(name = PROP_CUSTOM_WIDTH)
    public void setPropCustomWidth(ViewGroup root, Integer propValue) {
        if (customWidth == null) {
            customWidth = propValue;
            loadAdView(root);
        }
    }

    @ReactProp(name = PROP_CUSTOM_HEIGHT)
    public void setPropCustomHeight(ViewGroup root, Integer propValue) {
        if (customHeight == null) {
            customHeight = propValue;
            loadAdView(root);
        }
    }

    private void loadAdView(ViewGroup root) {
        // Width is not required. Whichever of unit ID, parameters and height arrives last triggers
        // the load, and if customWidth is first set after that, the banner loads a second time.
        if (customHeight != null && adUnitID != null && additionalParameters != null) {
            if (mAcceptedConsent) {
                loadSmartAdView();
            } else {
                loadSmartAdView();
            }
        }
    }

    /**
     * Only the merged parameters are handed to the Smart view; the unit ID and sizes stay in the
     * manager.
     */
    private void loadSmartAdView() {
        mBannerView.setAdditionalParameters(additionalParameters);
        mBannerView.loadBannerView();
    }

    /**
     * Copies all four cached props onto the GAM view before loading, because its loadBannerView
     * reads the size, unit ID and parameters.
     */
    private void loadGoogleAdView() {
        // set GAM properties
        mGAMView.setAdditionalParameters(additionalParameters);
        mGAMView.setAdUnitID(adUnitID);
        mGAMView.setCustomWidth(customWidth);
        mGAMView.setCustomHeight(customHeight);

        // load GAM view
        mGAMView.loadBannerView();
    }
}
