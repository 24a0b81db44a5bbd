/*
 * Stand-in for Google Mobile Ads' banner view: a real view that loads its ad from the local
 * inventory (see AdInventory) and reports a click on it as the ad opening.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdInventory.request(adUnitId, request, new AdInventory.Answer() {
            @Override
            public void onAd(NativeCustomFormatAd ad) {
                if (destroyed) {
                    return;
                }
                setOnClickListener(view -> listener.onAdOpened());
                listener.onAdLoaded();
                listener.onAdImpression();
            }

            @Override
            public void onError(LoadAdError error) {
                if (!destroyed) {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        setOnClickListener(null);
    }
}
