/*
 * Stand-in for the Smart display SDK's ad. Smart's ad servers are not reachable here: ads come
 * from a local inventory, per site, page and format id, that only a test's or the example's own
 * call to stock() fills. Each ad is served once and keeps the placement it answered.
 */
package com.smartadserver.android.library.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class SASAdElement {
    private static final Map<String, Deque<SASAdElement>> inventory = new HashMap<>();

    private final int height;
    private SASAdPlacement servedPlacement;

    /** An ad of that height in pixels (for banners). */
    public SASAdElement(int height) {
        this.height = height;
    }

    /** Puts the ad in the local inventory for that site, page and format. */
    public static synchronized void stock(long siteId, long pageId, long formatId, SASAdElement ad) {
        inventory.computeIfAbsent(siteId + "/" + pageId + "/" + formatId, key -> new ArrayDeque<>()).add(ad);
    }

    /** The placement this ad was served for, null until served. */
    public SASAdPlacement getServedPlacement() {
        return servedPlacement;
    }

    public int getHeight() {
        return height;
    }

    /** The callback an ad request ends with. */
    public interface Answer<T extends SASAdElement> {
        void onAd(T ad);

        void onNoAd(Exception e);
    }

    /**
     * Answers the placement later on the main thread, as after a network call, with the next
     * stocked ad of that type or, with none, a no-fill.
     */
    public static synchronized <T extends SASAdElement> void request(SASAdPlacement placement, Class<T> type, Answer<T> answer) {
        Deque<SASAdElement> stock = inventory.get(placement.getSiteId() + "/" + placement.getPageId() + "/" + placement.getFormatId());
        SASAdElement ad = stock == null ? null : stock.peek();
        Handler main = new Handler(Looper.getMainLooper());
        if (type.isInstance(ad)) {
            stock.remove();
            ad.servedPlacement = placement;
            main.post(() -> answer.onAd(type.cast(ad)));
        } else {
            main.post(() -> answer.onNoAd(new Exception("No ad to deliver (no fill) for placement "
                    + placement.getSiteId() + "/" + placement.getPageId() + "/" + placement.getFormatId())));
        }
    }
}
