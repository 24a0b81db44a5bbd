/*
 * Stand-in for the Smart display SDK's native ad manager: it requests a native ad for its
 * placement from the local inventory (see SASAdElement).
 */
package com.smartadserver.android.library.model;

import android.content.Context;

public class SASNativeAdManager {
    private final SASAdPlacement placement;
    private NativeAdListener listener;

    public SASNativeAdManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadNativeAd() {
        SASAdElement.request(placement, SASNativeAdElement.class, new SASAdElement.Answer<SASNativeAdElement>() {
            @Override
            public void onAd(SASNativeAdElement ad) {
                listener.onNativeAdLoaded(ad);
            }

            @Override
            public void onNoAd(Exception e) {
                listener.onNativeAdFailedToLoad(e);
            }
        });
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement nativeAdElement);

        void onNativeAdFailedToLoad(Exception e);
    }
}
