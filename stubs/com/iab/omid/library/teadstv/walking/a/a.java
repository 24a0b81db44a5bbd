/*
 * Stand-in for the OMID library's view-walking task (as the Teads SDK bundles it): an AsyncTask
 * over a state, with the session ids it concerns and a timestamp, that tells its callback when it
 * is done.
 */
package com.iab.omid.library.teadstv.walking.a;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.HashSet;

public abstract class a extends AsyncTask<Object, Void, Object> {
    private final b.b_2 callback;
    protected final HashSet<String> c;
    protected final JSONObject d;
    protected final long e;

    public a(b.b_2 callback, HashSet<String> c, JSONObject d, long e) {
        this.callback = callback;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    protected void a(String result) {
        if (callback != null) {
            callback.a(this);
        }
    }
}
