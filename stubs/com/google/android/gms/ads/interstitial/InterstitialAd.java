/*
 * Stand-in for Google Mobile Ads' interstitial: loaded from the local inventory (see AdInventory)
 * and shown full screen in a real Android dialog.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdInventory.request(adUnitId, request, new AdInventory.Answer() {
            @Override
            public void onAd(NativeCustomFormatAd ad) {
                callback.onAdLoaded(new InterstitialAd());
            }

            @Override
            public void onError(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
    }
}
