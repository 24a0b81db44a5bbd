/*
 * Exposes an empty React Native view under the name "GenericInterstitialAd" that requests and
 * shows a full-screen interstitial once its props are set. Each prop setter stores its value and
 * starts a load only when both the ad unit id and the additional parameters are non-null, so
 * whichever arrives second triggers the request. The request builds a Smart placement from
 * SmartHelper site, HOME page and INTERSTITIAL format ids plus keyword targeting drawn from the
 * parameters, then shows the ad on the main thread once it has loaded. createViewInstance stores
 * the context, event emitter and view in fields that later loads and events read. A second routine
 * builds a Google Mobile Ads request from the same parameters and emits onAdViewDidReceiveAd
 * before showing the ad.
 */
package com.zenmevan.android.nativeModule.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.zenmevan.android.nativeModule.dfp.DFPConsentHelper;

import java.util.Map;

public class RNGenericAdInterstitialViewManager extends SimpleViewManager<ReactViewGroup> {

    /**
     * Component name that JavaScript uses to look up this native view.
     */
    public static final String REACT_CLASS = "GenericInterstitialAd";

    public static final String PROP_ADDITIONAL_PARAMETERS = "additionalParameters";
    /**
     * Last value of the additionalParameters prop; null until JavaScript sets it, and a non-null
     * value together with adUnitID is what allows a load.
     */
    private ReadableMap additionalParameters = null;
    public static final String PROP_AD_UNIT_ID = "adUnitID";

    // Event Emitter
    private static final String TAG = RNGenericAdInterstitialViewManager.class.getSimpleName();
    private static final String INTERSTITIAL_AD_EVENT_LOADED = "onAdViewDidReceiveAd";
    /**
     * Event names exported as direct events; only the loaded event is registered here.
     */
    private static final String[] nativeAdEventProps = new String[] {
            INTERSTITIAL_AD_EVENT_LOADED
    };

    private String adUnitID = null;

    /**
     * These fields are overwritten by every createViewInstance call, so with several mounted views
     * they refer to the one created most recently.
     */
    private ThemedReactContext mThemedReactContext;
    private RCTEventEmitter mEventEmitter;
    private ReactViewGroup mReactViewGroup;
    private Callback onAdViewDidReceiveAd;
    /**
     * Created in createViewInstance; React Native applies props only after the view exists, so it
     * is set before any setter can reach loadSmartInterstitialAd.
     */
    private SmartHelper smartHelper;

    @Override
    protected ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
        ReactViewGroup reactViewGroup = new ReactViewGroup(reactContext);
        this.mThemedReactContext = reactContext;
        this.mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        this.mReactViewGroup = reactViewGroup;
        smartHelper = new SmartHelper(this.mThemedReactContext);
        return reactViewGroup;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // map each event name to its registration name
        for (String event : nativeAdEventProps) {
            // Each entry maps an event to itself, e.g. "onAdViewDidReceiveAd" becomes
            // {registrationName: "onAdViewDidReceiveAd"}, so the JavaScript prop of the same name
            // receives it.
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @ReactProp(name = PROP_AD_UNIT_ID)
    public void setAdUnitID(ReactViewGroup reactViewGroup, String propAdUnitID) {
        adUnitID = propAdUnitID;
        // Any later change to either prop while both are set starts another load, so each update
        // requests and shows a new interstitial.
        if (this.additionalParameters != null && adUnitID != null) {
            loadInterstitialAd(this.adUnitID, this.additionalParameters);
        }
    }

    @ReactProp(name = PROP_ADDITIONAL_PARAMETERS)
    public void setPropAdditionalParameters(ReactViewGroup reactViewGroup, ReadableMap propAdditionalParameters) {
        additionalParameters = propAdditionalParameters;
        if (this.additionalParameters != null && adUnitID != null) {
            loadInterstitialAd(this.adUnitID, this.additionalParameters);
        }
    }

    private void sendEvent(String eventName, WritableMap params) {
        // The event is addressed to mReactViewGroup, the last created view, not to the view passed
        // to the prop setters.
        mEventEmitter.receiveEvent(mReactViewGroup.getId(), eventName, params);
    }

    private void loadInterstitialAd(String adUnitId, ReadableMap props ) {
        // Both consent states lead to the Smart request, so the consent flag does not change which
        // network is asked here.
        if(!DFPConsentHelper.getInstance().acceptedConsent){

            /**
             * load smart interstitial ad
             * */
            loadSmartInterstitialAd(adUnitId, props);
        } else {

            /**
             * load smart interstitial ad
             * */
            loadSmartInterstitialAd(adUnitId, props);
        }
    }

    private void loadSmartInterstitialAd(String adUnitId, ReadableMap props ){

        // The adUnitId argument plays no part in the Smart placement; every id comes from
        // SmartHelper's configuration.
        final int siteId = smartHelper.getSiteId();
        final int pageId = smartHelper.getPageId(SmartHelper.AdPosition.HOME);
        final int formatId = smartHelper.getFormatId(SmartHelper.AdFormat.INTERSTITIAL);
        // Keyword targeting is derived by SmartHelper from the additionalParameters map passed in.
        final String keywords = smartHelper.geKeywordTargeting(props);

        SASAdPlacement mAdPlacement = new SASAdPlacement(siteId, pageId, formatId, keywords);

        // A new manager is made on each load and kept only by the listener below, which reads its
        // status and calls show on it.
        final SASInterstitialManager mInterstitialManager = new SASInterstitialManager(mThemedReactContext, mAdPlacement);

        mInterstitialManager.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");

                SASAdStatus status = mInterstitialManager.getAdStatus();
                // The status is checked before showing so that a manager in any other state is not
                // asked to show.
                if(status == SASAdStatus.READY || status == SASAdStatus.LOADING) {
                    // show the ad on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialManager.show();
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e) {
                // Failures are only logged; no event reaches JavaScript.
                Log.i("Sample", "Interstitial loading failed (" + e.getMessage() + ")");
            }

            @Override
            public void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
                Log.i("Sample", "Interstitial was shown");
            }

            @Override
            public void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
                Log.i("Sample", "Interstitial failed to show (" + e.getMessage() + ")");
            }

            @Override
            public void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
                Log.i("Sample", "Interstitial was clicked");
            }

            @Override
            public void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
                Log.i("Sample", "Interstitial was dismissed");
            }

            @Override
            public void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
                Log.i("Sample", "Video event " + videoEvent + " was triggered on Interstitial");
            }
        });

        // The listener is attached before this call so the asynchronous load result has somewhere
        // to go.
        mInterstitialManager.loadAd();
    }

    @Override
    public void onDropViewInstance(@NonNull ReactViewGroup view) {
        super.onDropViewInstance(view);
    }


    /**
     * Reads the adUnitID and additionalParameters fields, so additionalParameters must be non-null
     * before this runs.
     */
    private void loadGamInterstitialAd() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        Bundle extras = new Bundle();
        ReadableMapKeySetIterator it = this.additionalParameters.keySetIterator();

        while(it.hasNextKey()) {
            String key = it.nextKey();
            // Every value is read with getString, so the map is expected to hold only string
            // values.
            String value = this.additionalParameters.getString(key);
            extras.putString(key, value);
        }

        DFPConsentHelper consentHelper = DFPConsentHelper.getInstance();

        if(!consentHelper.acceptedConsent){
            // Without consent, DFPConsentHelper adds its non-personalised-ads parameters and the
            // returned bundle replaces the original.
            extras = consentHelper.addNpaParameters(extras);
        }

        // The extras are attached for the AdMob adapter, which forwards them as custom targeting
        // with the request.
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        AdRequest request = adRequest.build();

        InterstitialAd.load(mThemedReactContext, adUnitID, request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The loaded event is sent with an empty map before the ad is shown on the
                        // context's current activity.
                        sendEvent(INTERSTITIAL_AD_EVENT_LOADED, Arguments.createMap());
                        interstitialAd.show(mThemedReactContext.getCurrentActivity());
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A load failure is only printed; JavaScript is not told.
                        System.out.println("ERROR");
                    }
                });
    }
}
