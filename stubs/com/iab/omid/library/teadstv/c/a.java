/*
 * Stand-in for the view-state processor interface of the OMID library the Teads SDK bundles: it
 * gives a view's state as JSON and walks a view's children, telling the callback of each one.
 */
package com.iab.omid.library.teadstv.c;

import android.view.View;

import org.json.JSONObject;

public interface a {
    void a(View view, JSONObject jsonObject, a_2 callback, boolean flag, boolean childFlag);

    JSONObject a(View view);

    /** Told of each child view to process, with the processor for it. */
    interface a_2 {
        void a(View view, a processor, JSONObject jsonObject, boolean childFlag);
    }
}
