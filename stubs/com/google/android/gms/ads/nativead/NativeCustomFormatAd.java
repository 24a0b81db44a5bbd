/*
 * Stand-in for Google Mobile Ads' custom native format ad: its assets by name, the request it
 * answered, and the impressions recorded (each also reported to the loader's ad listener).
 */
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class NativeCustomFormatAd {
    private final Map<String, String> assets;
    private AdRequest request;
    private int impressions;
    public AdListener listener;

    public NativeCustomFormatAd(Map<String, String> assets) {
        this.assets = new HashMap<>(assets);
    }

    public void served(AdRequest request) {
        this.request = request;
    }

    public AdRequest getServedRequest() {
        return request;
    }

    public int getImpressions() {
        return impressions;
    }

    public CharSequence getText(String assetName) {
        return assets.get(assetName);
    }

    public NativeAd.Image getImage(String assetName) {
        String url = assets.get(assetName);
        return url == null ? null : new NativeAd.Image(Uri.parse(url));
    }

    public void recordImpression() {
        impressions++;
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
