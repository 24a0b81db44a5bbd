/*
 * Stand-in for the OMID library's view helpers (as the Teads SDK bundles it): whether a view is
 * visible on screen, and its z-order.
 */
package com.iab.omid.library.teadstv.d;

import android.view.View;

public class f {
    public static boolean c(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    public static float a(View view) {
        return view.getZ();
    }
}
