/*
 * Stand-in for Google's ad servers, which are not reachable here: a local inventory of ads per ad
 * unit, that only a test's or the example's own call to stock() fills. Each ad is served once,
 * later on the main thread as after a network call, and keeps the request it answered; an empty
 * ad unit id is an invalid request and an empty stock a no-fill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class AdInventory {
    private static final Map<String, Deque<NativeCustomFormatAd>> stock = new HashMap<>();

    /** Stocks an ad with these assets (texts, and image URLs under "Image") for that ad unit. */
    public static synchronized NativeCustomFormatAd stock(String adUnitId, Map<String, String> assets) {
        NativeCustomFormatAd ad = new NativeCustomFormatAd(assets);
        stock.computeIfAbsent(adUnitId, key -> new ArrayDeque<>()).add(ad);
        return ad;
    }

    /** The callback a request ends with. */
    public interface Answer {
        void onAd(NativeCustomFormatAd ad);

        void onError(LoadAdError error);
    }

    /** Answers the request later on the main thread with the next stocked ad, or an error. */
    public static synchronized void request(String adUnitId, AdRequest request, Answer answer) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(adUnitId)) {
            main.post(() -> answer.onError(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing ad unit id")));
            return;
        }
        Deque<NativeCustomFormatAd> ads = stock.get(adUnitId);
        NativeCustomFormatAd ad = ads == null ? null : ads.poll();
        if (ad == null) {
            main.post(() -> answer.onError(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill")));
        } else {
            ad.served(request);
            main.post(() -> answer.onAd(ad));
        }
    }
}
