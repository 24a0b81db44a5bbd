/*
 * Stand-in for the Teads SDK's inRead ad callback.
 */
package tv.teads.sdk;

import android.view.View;

public interface InReadAdListener {
    /** The ad's view and its size in pixels. */
    void onAdReceived(View adView, int width, int height);

    void onFailToReceiveAd(String reason);
}
