/*
 * Stand-in for the AT Internet tracker SDK's on-screen hit viewer: it keeps whether the viewer is
 * wanted and shown, and logs each change under the tag "ATInternet"; no overlay is drawn.
 */
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

public class Debugger {
    static boolean viewerVisible;

    public static void setViewerVisibility(boolean visible) {
        viewerVisible = visible;
    }

    public static void create(Context context, Tracker tracker) {
        Log.d(Tracker.TAG, "Debugger created, viewer " + (viewerVisible ? "visible" : "hidden"));
    }

    public static void remove() {
        Log.d(Tracker.TAG, "Debugger removed");
    }
}
