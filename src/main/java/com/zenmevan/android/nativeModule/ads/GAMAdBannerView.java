/*
 * Hosts one Google ad banner inside a linear layout and reports its lifecycle to JavaScript as
 * direct events. Callers set the ad unit ID, custom width and height and extra request parameters,
 * then call loadBannerView. That call swaps in a fresh AdView, attaches a listener and sends a
 * request that carries those parameters as network extras. Listener callbacks emit event names
 * taken from RNGenericAdBannerViewManager.Events, tagged with this view's ID.
 */
package com.zenmevan.android.nativeModule.ads;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.smartadserver.android.library.ui.SASBannerView;

public class GAMAdBannerView extends LinearLayout {
    private SmartHelper smartHelper;
    private Context context;
    private String adUnitID = null;
    private Integer customWidth = null;
    private Integer customHeight = null;
    private ReadableMap additionalParameters;
    private SASBannerView.BannerListener bannerListener;
    private RCTEventEmitter mEventEmitter;

    public GAMAdBannerView(Context context) {
        super(context);
        this.context = context;
        // The context must be a ThemedReactContext because of this cast; unlike the other
        // constructor, this one does not call init.
        this.mEventEmitter = ((ThemedReactContext) context).getJSModule(RCTEventEmitter.class);
    }

    public GAMAdBannerView(Context context, RCTEventEmitter eventEmitter) {
        super(context);
        this.context = context;
        this.mEventEmitter = eventEmitter;

        this.init();
    }

    public void setCustomWidth(Integer customWidth) {
        this.customWidth = customWidth;
    }

    public void setCustomHeight(Integer customHeight) {
        this.customHeight = customHeight;
    }

    public void setAdUnitID(String adUnitID) {
        this.adUnitID = adUnitID;
    }

    public void setAdditionalParameters(ReadableMap additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void init() {
        this.smartHelper = new SmartHelper(context);
    }

    /**
     * All four setters must have run first, because the size is unboxed from the width and height
     * and the parameters map is iterated. After attachNewAdView the new AdView is always child 0,
     * so it is read back from there.
     */
    public void loadBannerView() {
        attachNewAdView(this);
        AdView adView = (AdView) this.getChildAt(0);

        this.loadAd(adView);
    }

    protected void attachNewAdView(final LinearLayout layout) {
        // The old banner is read before removeAllViews clears the children, so it can still be
        // destroyed afterwards; the cast assumes the only child is an AdView.
        AdView currentAdView = (AdView) getChildAt(0);
        AdView adView = new AdView(this.context);

        layout.removeAllViews();

        if (currentAdView != null) {
            currentAdView.destroy();
        }

        adView.setAdSize(this.getNewAdSize());
        addView(adView);

        this.attachEvents(adView);
    }

    private AdSize getNewAdSize() {
        return new AdSize(this.customWidth, this.customHeight);
    }

    private void loadAd(AdView adView) {
        if (adView != null && adView.getAdSize() != null) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            Bundle bundle = new Bundle();

            // Every parameter value is read as a string and copied into a bundle, which the
            // request passes to the AdMob adapter as network extras.
            ReadableMapKeySetIterator it = this.additionalParameters.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                bundle.putString(key, this.additionalParameters.getString(key));
            }

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            adView.setAdUnitId(this.adUnitID);
            adView.loadAd(adRequestBuilder.build());
        }
    }

    // attach DFP event
    protected void attachEvents(final AdView adView) {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The ad size is converted to pixels for this context, then the ad is measured and
                // laid out at its current position. For example, a 320x50 size at density 2 with
                // left 10 and top 0 is laid out over (10, 0, 650, 100).
                int width = adView.getAdSize().getWidthInPixels(context);
                int height = adView.getAdSize().getHeightInPixels(context);
                int left = adView.getLeft();
                int top = adView.getTop();

                adView.measure(width, height);
                adView.layout(left, top, left + width, top + height);

                mEventEmitter.receiveEvent(getId(), RNGenericAdBannerViewManager.Events.EVENT_RECEIVE_AD.toString(), null);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                WritableMap error = Arguments.createMap();

                // Only four error codes get a name; any other code leaves the map empty, but the
                // error event is still sent.
                switch (adError.getCode()) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        error.putString("error", "ERROR_CODE_INTERNAL_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        error.putString("error", "ERROR_CODE_INVALID_REQUEST");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        error.putString("error", "ERROR_CODE_NETWORK_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        error.putString("error", "ERROR_CODE_NO_FILL");
                        break;
                }

                mEventEmitter.receiveEvent(getId(), RNGenericAdBannerViewManager.Events.EVENT_ERROR.toString(), error);
            }

            @Override
            public void onAdOpened() {
                // Opening and closing the ad map to the will-present and will-dismiss events; no
                // other listener callback is forwarded.
                mEventEmitter.receiveEvent(getId(), RNGenericAdBannerViewManager.Events.EVENT_WILL_PRESENT.toString(), null);
            }

            @Override
            public void onAdClosed() {
                mEventEmitter.receiveEvent(getId(), RNGenericAdBannerViewManager.Events.EVENT_WILL_DISMISS.toString(), null);
            }
        });
    }
}
