/*
 * Builds a string from d in doInBackground, then onPostExecute passes it to the matching ad
 * sessions and to the base class's a(String).
 */
package com.iab.omid.library.teadstv.walking.a;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class f extends a {
    public f(final b.b_2 callback, final HashSet<String> set, final JSONObject jsonObject, final long n) {
        super(callback, set, jsonObject, n);
    }

    private void b(final String s) {
        final com.iab.omid.library.teadstv.b.a instance = com.iab.omid.library.teadstv.b.a.a();
        if (instance != null) {
            final Iterator<com.iab.omid.library.teadstv.adsession.a> iterator = instance.b().iterator();
            while (iterator.hasNext()) {
                final com.iab.omid.library.teadstv.adsession.a session = iterator.next();
                // Only sessions whose k() is contained in c receive s together with e.
                if (this.c.contains(session.k())) {
                    session.l().a(s, this.e);
                }
            }
        }
    }

    protected String a(final Object... array) {
        // When d.b.b reports a match between d and b_4.a(), null comes back and no session
        // receives anything.
        if (com.iab.omid.library.teadstv.d.b.b(this.d, b_4.a())) {
            return null;
        }
        b_4.a(this.d);
        return this.d.toString();
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        return this.a(array);
    }

    @Override
    protected void a(final String s) {
        // The emptiness check also covers that null result, and super.a runs in either case.
        if (!TextUtils.isEmpty(s)) {
            this.b(s);
        }
        super.a(s);
    }

    @Override
    protected void onPostExecute(final Object o) {
        this.a((String)o);
    }
}
