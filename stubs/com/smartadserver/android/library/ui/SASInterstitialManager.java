/*
 * Stand-in for the Smart display SDK's interstitial manager: it requests its ad from the local
 * inventory (see SASAdElement) and shows it full screen in a real Android dialog.
 */
package com.smartadserver.android.library.ui;

import android.app.Dialog;
import android.content.Context;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

/**
 * loadAd sets LOADING, asks SASAdElement for an ad and reports READY or NOT_AVAILABLE through the
 * listener, which must be set before loading or showing; show opens an empty full-screen dialog,
 * so unlike the Smart SDK it displays no ad creative and never reports clicks or video events.
 */
public class SASInterstitialManager {
    private final Context context;
    private final SASAdPlacement placement;
    private InterstitialListener listener;
    private SASAdStatus status = SASAdStatus.NOT_AVAILABLE;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public SASAdStatus getAdStatus() {
        return status;
    }

    public void loadAd() {
        status = SASAdStatus.LOADING;
        SASAdElement.request(placement, SASAdElement.class, new SASAdElement.Answer<SASAdElement>() {
            @Override
            public void onAd(SASAdElement ad) {
                status = SASAdStatus.READY;
                listener.onInterstitialAdLoaded(SASInterstitialManager.this, ad);
            }

            @Override
            public void onNoAd(Exception e) {
                status = SASAdStatus.NOT_AVAILABLE;
                listener.onInterstitialAdFailedToLoad(SASInterstitialManager.this, e);
            }
        });
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOnDismissListener(d -> listener.onInterstitialAdDismissed(this));
        try {
            dialog.show();
        } catch (RuntimeException e) {
            listener.onInterstitialAdFailedToShow(this, e);
            return;
        }
        status = SASAdStatus.SHOWN;
        listener.onInterstitialAdShown(this);
    }

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager interstitialManager);

        void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager interstitialManager);

        void onInterstitialAdDismissed(SASInterstitialManager interstitialManager);

        void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent);
    }
}
