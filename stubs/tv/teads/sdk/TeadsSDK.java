/*
 * Stand-in for the Teads SDK (its ad servers are not reachable here): inRead ads come from a
 * local stock per placement id that only a test's or the example's own call to stock() fills; each
 * is served once, as a real view of the stocked size, later on the main thread as after a network
 * call; an empty stock answers through the failure callback.
 */
package tv.teads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class TeadsSDK {
    private static final Map<String, Deque<int[]>> stock = new HashMap<>();

    /** Stocks an ad of that size in pixels for the placement. */
    public static synchronized void stock(String pid, int width, int height) {
        stock.computeIfAbsent(pid, key -> new ArrayDeque<>()).add(new int[] {width, height});
    }

    /** Requests an inRead ad for the placement, shown in the page at that URL. */
    public static synchronized void requestInReadAd(Context context, String pid, String pageUrl, InReadAdListener listener) {
        Deque<int[]> ads = stock.get(pid);
        int[] size = ads == null ? null : ads.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size == null) {
                listener.onFailToReceiveAd("No ad for placement " + pid);
                return;
            }
            View adView = new View(context);
            adView.setBackgroundColor(Color.DKGRAY);
            adView.setLayoutParams(new ViewGroup.LayoutParams(size[0], size[1]));
            listener.onAdReceived(adView, size[0], size[1]);
        });
    }
}
