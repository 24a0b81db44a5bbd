/*
 * Stand-in for Google Mobile Ads' ad loader for custom native formats: it loads the ad from the
 * local inventory (see AdInventory).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdInventory.request(builder.adUnitId, request, new AdInventory.Answer() {
            @Override
            public void onAd(NativeCustomFormatAd ad) {
                ad.listener = builder.adListener;
                builder.formatListener.onCustomFormatAdLoaded(ad);
            }

            @Override
            public void onError(LoadAdError error) {
                builder.adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener formatListener;
        private AdListener adListener = new AdListener() { };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * Ignores the format id and the click listener, unlike Google Mobile Ads, which loads only
         * ads of that custom format and reports custom clicks to that listener.
         */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.formatListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
