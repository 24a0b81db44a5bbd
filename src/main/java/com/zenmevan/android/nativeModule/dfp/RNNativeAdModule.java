/*
 * Shows a React Native view that asks Google Mobile Ads for a custom-format native ad once the
 * view has both an ad unit ID and a map of extra parameters. It reports the result to JavaScript
 * as a direct event on that view. The two prop setters store their values per view, and each one
 * starts a load when the other value is already there, so the order in which the props arrive does
 * not matter. A loaded ad becomes a map of string fields and a failure becomes an error-name map.
 * DFPConsentHelper decides whether non-personalized parameters go into the request.
 */
package com.zenmevan.android.nativeModule.dfp;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Map;
import java.util.WeakHashMap;

public class RNNativeAdModule extends SimpleViewManager<ReactViewGroup> {
    /**
     * These names are registered as direct events, and they must match the two constants that the
     * callbacks pass to sendEvent.
     */
    private static final String[] nativeAdEventProps = { "onAdViewDidReceiveAd", "onDidFailToReceiveAdWithError" };
    private static final String NATIVE_AD_EVENT_LOADED = "onAdViewDidReceiveAd";
    private static final String NATIVE_AD_EVENT_FAILED = "onDidFailToReceiveAdWithError";
    public static final String PROP_AD_UNIT_ID = "adUnitID";
    public static final String PROP_ADDITIONAL_PARAMETERS = "additionalParameters";
    private static final String TAG = "RNNativeAdModule";
    /**
     * These three fields are reassigned on every createViewInstance call, so they hold the values
     * from the most recently created view. loadNativeContent and sendEvent use them for every
     * view.
     */
    private ThemedReactContext mThemedReactContext;
    private RCTEventEmitter mEventEmitter;
    private ReactViewGroup mReactViewGroup;
    private Callback onAdViewDidReceiveAd;
    private Callback onDidFailToReceiveAdWithError;
    // Kept per view, as several native ads can share this manager.
    private final Map<ReactViewGroup, ReadableMap> additionalParameters = new WeakHashMap<>();
    /**
     * Weak keys let an entry go away once its view is no longer referenced anywhere else.
     */
    private final Map<ReactViewGroup, String> adUnitID = new WeakHashMap<>();


    @Override
    protected ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        ReactViewGroup reactViewGroup = new ReactViewGroup(reactContext);
        mThemedReactContext = reactContext;
        mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        mReactViewGroup = reactViewGroup;
        return reactViewGroup;
    }


    /**
     * Each event name is registered under registrationName, so the JS prop of the same name
     * receives the events that sendEvent emits.
     */
    @Override
    public Map<String,Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : nativeAdEventProps) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public String getName() {
        return "RCTNativeAd";
    }

    @ReactProp(name = PROP_AD_UNIT_ID)
    public void setAdUnitID(final ReactViewGroup root, String id) {
        adUnitID.put(root, id);

        // When both values are set, every later change to either prop starts a new load. A null id
        // is stored, but no load is started.
        if (additionalParameters.get(root) != null && id != null)
            loadNativeContent(root, id, additionalParameters.get(root));
    }

    @ReactProp(name = PROP_ADDITIONAL_PARAMETERS)
    public void setPropAdditionalParameters(final ReactViewGroup root, ReadableMap params) {
        additionalParameters.put(root, params);

        // Same rule as setAdUnitID: a load starts only when the ad unit ID is already stored for
        // this view.
        if (params != null && adUnitID.get(root) != null)
            loadNativeContent(root, adUnitID.get(root), params);
    }

    /**
     * Only the custom format whose ID is given below is requested, and the null third argument
     * means no custom-click listener is registered. Success goes to onNativeAdTemplateLoaded and
     * failure goes to onNativeAdFailed, both with the same root, so the event reaches the view
     * that asked for the ad.
     */
    public void loadNativeContent(final ReactViewGroup root, String adUnitId, ReadableMap additionalParameters) {
        AdLoader.Builder builder = new AdLoader.Builder(mThemedReactContext, adUnitId)

                .forCustomFormatAd(
                        "11959263",
                        new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {

                                onNativeAdTemplateLoaded(root, ad);
                            }
                        },
                        null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        onNativeAdFailed(root, errorCode.getCode());
                    }
                });
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        Bundle extras = prepareNetworkExtras(additionalParameters);
        DFPConsentHelper consentHelper = DFPConsentHelper.getInstance();

        // When consent has not been accepted, the helper adds its non-personalized-ad parameters
        // to the same bundle before the bundle is attached as AdMob network extras.
        if (!consentHelper.acceptedConsent) {
            extras = consentHelper.addNpaParameters(extras);
        }

        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = adRequestBuilder.build();

        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Copies every key with getString, so the JS map is expected to hold string values. For
     * example, {section: "news"} gives a Bundle with section = "news".
     */
    private Bundle prepareNetworkExtras(ReadableMap additionalParameters) {
        Bundle extras = new Bundle();
        ReadableMapKeySetIterator iterator = additionalParameters.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            extras.putString(key, additionalParameters.getString(key));
        }
        return extras;
    }

    /**
     * Reads the assets Title, Mention, Image, MacroURL, PageDestination and Position. Any asset
     * that is absent leaves its key out of the event. redirectUrl is MacroURL followed by
     * PageDestination: for example, "M" and "P" give "MP". Without a MacroURL it is just "P", and
     * without a PageDestination there is no redirectUrl.
     */
    private void onNativeAdTemplateLoaded(ReactViewGroup root, NativeCustomFormatAd ad) {
        final WritableMap event = Arguments.createMap();
        CharSequence title = ad.getText("Title");
        if (title != null) {
            event.putString("headLine", title.toString());
        }
        CharSequence description = ad.getText("Mention");
        if (description != null) {
            event.putString("mention", description.toString());
        }
        NativeAd.Image image = ad.getImage("Image");
        if (image != null) {
            Uri imageUrl = image.getUri();
            event.putString("imageUrl", imageUrl.toString());
        }
        CharSequence macro = ad.getText("MacroURL");
        String macroText ="";
        if (macro != null) {
            macroText = macro.toString();
        }
        CharSequence redirectText = ad.getText("PageDestination");
        if (redirectText != null) {
           event.putString("redirectUrl", macroText+redirectText.toString());
        }
        CharSequence positionText = ad.getText("Position");
        if (positionText != null) {
            event.putString("position", positionText.toString());
        }
        // The impression is recorded as soon as the assets are read, before JavaScript has
        // received or shown them.
        ad.recordImpression();
        sendEvent(root, NATIVE_AD_EVENT_LOADED, event);
    }

    private void onNativeAdFailed(ReactViewGroup root, int errorCode) {
        final WritableMap event = Arguments.createMap();
        // Only the four known codes get an "error" entry. Any other code still sends the failure
        // event, but with an empty map.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                event.putString("error", "ERROR_CODE_INTERNAL_ERROR");
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                event.putString("error", "ERROR_CODE_INVALID_REQUEST");
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                event.putString("error", "ERROR_CODE_NETWORK_ERROR");
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                event.putString("error", "ERROR_CODE_NO_FILL");
                break;
            default:
                break;
        }
        sendEvent(root, NATIVE_AD_EVENT_FAILED, event);
    }

    private void sendEvent(ReactViewGroup root, String name, WritableMap params) {
        // root.getId() is the view's React tag, which routes the event to the matching JS
        // component.
        mEventEmitter.receiveEvent(root.getId(), name, params);
    }
}
