/*
 * Exposes a React Native view named "GenericNativeAd" that loads one native ad and hands its text,
 * image and link fields to JavaScript as events rather than drawing anything itself. A load starts
 * when additionalParameters is set while adUnitID is already non-null; setAdUnitID only stores the
 * value, so the ad unit id has to be set first. The Smart path chooses page and format from the
 * "gso_pagetype" and "position" parameters and, on success, emits onAdViewDidReceiveAd with
 * headLine, mention, imageUrl, redirectUrl and position. The Google custom-format path fills those
 * same keys from template assets, so JavaScript handles both sources alike. Failures from either
 * path become onDidFailToReceiveAdWithError carrying an error-code name.
 */
package com.zenmevan.android.nativeModule.ads;

import android.os.Bundle;
import android.util.Log;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.zenmevan.android.nativeModule.dfp.DFPConsentHelper;

import java.util.Map;

public class RNGenericNativeAdModule extends SimpleViewManager<ReactViewGroup> {

    // RN constants
    public static final String PROP_ADDITIONAL_PARAMETERS = "additionalParameters";
    /**
     * Latest additionalParameters prop; the load trigger and both request paths read it.
     */
    private ReadableMap additionalParameters = null;
    public static final String PROP_AD_UNIT_ID = "adUnitID";

    // Event Emitter
    private static final String TAG = RNGenericNativeAdModule.class.getSimpleName();
    private static final String NATIVE_AD_EVENT_LOADED = "onAdViewDidReceiveAd";
    private static final String NATIVE_AD_EVENT_FAILED = "onDidFailToReceiveAdWithError";
    private static final String[] nativeAdEventProps = new String[] {
            NATIVE_AD_EVENT_LOADED,
            NATIVE_AD_EVENT_FAILED
    };

    /**
     * Stored by setAdUnitID; acts as a gate for loading and is the ad unit the Google loader uses.
     */
    private String adUnitID = null;

    private ThemedReactContext mThemedReactContext;
    private RCTEventEmitter mEventEmitter;
    /**
     * Last view created by this manager; loadGoogleNativeContent sends its events here, while the
     * Smart path is handed its view explicitly.
     */
    private ReactViewGroup mReactViewGroup;
    private Callback onAdViewDidReceiveAd;
    private Callback onDidFailToReceiveAdWithError;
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
        return "GenericNativeAd";
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : nativeAdEventProps) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }


    @ReactProp(name = PROP_AD_UNIT_ID)
    public void setAdUnitID(ReactViewGroup reactViewGroup, String propAdUnitID) {
        // Storing the id starts no request; a later additionalParameters update is what loads.
        adUnitID = propAdUnitID;
    }

    @ReactProp(name = PROP_ADDITIONAL_PARAMETERS)
    public void setPropAdditionalParameters(ReactViewGroup reactViewGroup, ReadableMap propAdditionalParameters) {
        additionalParameters = propAdditionalParameters;

        if (this.additionalParameters != null && adUnitID != null) {
            // Each non-null parameters update with an id already present starts a new request.
            loadNativeContent(reactViewGroup, this.adUnitID, this.additionalParameters);
        }
    }

    /**
     * Requires additionalParameters. Its "position" entry picks the format and its "gso_pagetype"
     * entry picks the page through SmartHelper. The answer goes to the view that asked, with the
     * parameters it asked with.
     */
    private void loadSmartNativeAd(final ReactViewGroup view, final ReadableMap additionalParameters) {

        final int siteId = smartHelper.getSiteId();
        final String position = additionalParameters.getString("position");
        final String gso_pagetype = additionalParameters.getString("gso_pagetype");
        // The "position" value is turned into an ad format and the page type into a page, and
        // SmartHelper then maps each to its numeric id.
        SmartHelper.AdFormat format = smartHelper.getFormatFromDFP(position);
        SmartHelper.AdPosition pos = smartHelper.getPositionFromPageType(gso_pagetype);

         final int pageId = smartHelper.getPageId(pos);
         final int formatId = smartHelper.getFormatId(format);
         final String keywords = smartHelper.geKeywordTargeting(additionalParameters);
        // site , page, format, keywords
        SASAdPlacement mAdPlacement = new SASAdPlacement(siteId, pageId, formatId, keywords);
        // A new manager per call, so repeated updates issue independent requests that each answer
        // their own view.
        SASNativeAdManager mNativeAdManager = new SASNativeAdManager(mThemedReactContext, mAdPlacement);

        mNativeAdManager.setNativeAdListener(new SASNativeAdManager.NativeAdListener() {
            @Override
            public void onNativeAdLoaded(SASNativeAdElement nativeAdElement) {
                dispatchSmartnativeAdContent(view, additionalParameters, nativeAdElement);
            }

            @Override
            public void onNativeAdFailedToLoad(Exception e) {
                // The exception's hash code is passed as the code; unless it equals one of the
                // AdRequest constants, onNativeAdFailed falls to its default and reports
                // ERROR_CODE_NO_FILL.
                onNativeAdFailed(view, e.hashCode());
            }
        });

        // The listener is registered before this asynchronous load so the result is delivered to
        // it.
        mNativeAdManager.loadNativeAd();

      }

      /**
       * Works from fields rather than arguments: adUnitID, mReactViewGroup and
       * additionalParameters, which must be non-null because prepareNetworkExtras iterates it.
       */
      public void loadGoogleNativeContent() {
        final ReactViewGroup view = mReactViewGroup;

        AdLoader.Builder builder = new AdLoader.Builder(mThemedReactContext, adUnitID)
                .forCustomFormatAd("11959263", new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                        onNativeAdTemplateLoaded(view, ad);
                    }
                }, null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.e("onAdImpression", "onAdImpression");
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // LoadAdError codes share values with the AdRequest error constants, which
                        // onNativeAdFailed turns into names.
                        onNativeAdFailed(view, loadAdError.getCode());
                    }
                });

        AdRequest.Builder  request = new AdRequest.Builder();
        Bundle extras = prepareNetworkExtras(this.additionalParameters);
        DFPConsentHelper consentHelper = DFPConsentHelper.getInstance();

        if(!consentHelper.acceptedConsent){
            // Without consent, non-personalised-ads parameters from DFPConsentHelper are merged
            // into the extras before the request is built.
            extras = consentHelper.addNpaParameters(extras);
        }

        request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest adRequest = request.build();

        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    public void loadNativeContent(ReactViewGroup view, String adUnitID, ReadableMap additionalParameters) {
        // Either consent state takes the Smart path, so adUnitID is not used by this load.
        if(!DFPConsentHelper.getInstance().acceptedConsent){
            loadSmartNativeAd(view, additionalParameters);
        } else {
            loadSmartNativeAd(view, additionalParameters);
        }
    }


    /**
     * Copies each entry as a string into a Bundle for use as network extras; an empty map gives an
     * empty bundle.
     */
    private Bundle prepareNetworkExtras(ReadableMap props){
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = props.keySetIterator();
        while(it.hasNextKey()) {
            String key = it.nextKey();
            String value =  props.getString(key);
            bundle.putString(key,  value);
        }

        return bundle;
    }

    private void dispatchSmartnativeAdContent(ReactViewGroup view, ReadableMap additionalParameters, SASNativeAdElement nativeAd) {
        WritableMap event = Arguments.createMap();

        String headLine = nativeAd.getTitle();
        // Null fields are left out of the event, so JavaScript must treat every key as optional.
        if (headLine != null) {
            event.putString("headLine", headLine);
        }
        String mention =  nativeAd.getSubtitle();
        if(mention != null) {
            event.putString("mention", mention);
        }

        // The Smart click URL becomes redirectUrl, matching the key the Google path fills from
        // PageDestination.
        String callToAction = nativeAd.getClickUrl();
        SASNativeAdElement.ImageElement mainImage = nativeAd.getCoverImage();
        if(mainImage != null) {
            event.putString("imageUrl", mainImage.getUrl());
        }
        if(callToAction != null) {
            event.putString("redirectUrl", callToAction);
        }

        // Position is echoed from the request parameters so JavaScript can tell which slot the
        // response belongs to.
        final String position = additionalParameters.getString("position");
        if(position != null) {
            event.putString("position", position);
        }

        sendEvent(view, NATIVE_AD_EVENT_LOADED, event);
    }


    private void onNativeAdTemplateLoaded(ReactViewGroup view, NativeCustomFormatAd ad) {
        WritableMap event = Arguments.createMap();

        // The asset names Title, Mention, PageDestination, MacroURL, Image and Position must match
        // those defined on the custom format.
        CharSequence headLine = ad.getText("Title");
        if (headLine != null) {
            event.putString("headLine", headLine.toString());
        }
        CharSequence mention = ad.getText("Mention");
        if(mention != null) {
            event.putString("mention", mention.toString());
        }

        CharSequence callToAction = ad.getText("PageDestination");
        CharSequence macroUrl = ad.getText("MacroURL");
        // Starts empty so that, without a MacroURL, redirectUrl is just the destination; with
        // MacroURL "A" and PageDestination "B", redirectUrl is "AB".
        String macroUrlStr = "";
        
        if(macroUrl != null) {
            macroUrlStr = macroUrl.toString();
        }

        NativeAd.Image mainImage = ad.getImage("Image");
        if(mainImage != null) {
            event.putString("imageUrl", mainImage.getUri().toString());
        }

        if(callToAction != null) {
            event.putString("redirectUrl", macroUrlStr + callToAction.toString());
        }

        // Here position comes from the ad's own Position asset, not from the request parameters as
        // in the Smart path.
        final CharSequence position = ad.getText("Position");
        if(position != null) {
            event.putString("position", position.toString());
        }

        // Custom format ads count an impression only when recordImpression is called, so it is
        // called once the fields are read, before the event is sent.
        ad.recordImpression();

        sendEvent(view, NATIVE_AD_EVENT_LOADED, event);
    }

    private void onNativeAdFailed(ReactViewGroup view, int error) {
        WritableMap event = Arguments.createMap();

        // Known codes map to their constant names; any other value, for instance 7, is also
        // reported as ERROR_CODE_NO_FILL.
        switch (error) {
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
                event.putString("error", "ERROR_CODE_NO_FILL");
                break;
        }

        sendEvent(view, NATIVE_AD_EVENT_FAILED, event);
    }

    private void sendEvent(ReactViewGroup view, String eventName, WritableMap params) {
        // Using the given view's id routes the event to that view's JavaScript handler.
        mEventEmitter.receiveEvent(view.getId(), eventName, params);
    }
}
