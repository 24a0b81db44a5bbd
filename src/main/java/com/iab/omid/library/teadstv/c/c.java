/*
 * Supplies the starting points for a view walk. The walk entry point calls the callback once for
 * each distinct root view that holds an ad session view, in ascending f.a order, and passes its
 * own wrapped processor along.
 */
package com.iab.omid.library.teadstv.c;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class c implements a {
    private final a processor;
    
    /**
     * The callback receives this processor for every root view, so it walks each root with that
     * processor.
     */
    public c(a processor) {
        this.processor = processor;
    }

    @Override
    public void a(final View view, final JSONObject jsonObject, final a.a_2 callback, boolean flag, boolean childFlag) {
        Iterator<View> iterator = this.a().iterator();
        
        while(iterator.hasNext()) {
            View rootView = iterator.next();
            callback.a(rootView, this.processor, jsonObject, childFlag);
        }
    }
    
    @Override
    public JSONObject a(final View view) {
        // Returns whatever d.b.a builds from four zero arguments, whatever view is passed.
        return com.iab.omid.library.teadstv.d.b.a(0, 0, 0, 0);
    }

    // Collects the distinct root views of all sessions, sorted by ascending value of f.a(rootView).
    ArrayList<View> a() {
        final ArrayList<View> arrayList = new ArrayList<View>();
        final com.iab.omid.library.teadstv.b.a instance = com.iab.omid.library.teadstv.b.a.a();
        if (instance != null) {
            final Collection<com.iab.omid.library.teadstv.adsession.a> sessions = instance.c();
            // Identity keys mean root views count as duplicates only when they are the same
            // object.
            final IdentityHashMap identityHashMap = new IdentityHashMap(sessions.size() * 2 + 3);
            for (final com.iab.omid.library.teadstv.adsession.a session : sessions) {
                final View adView = session.h();
                if (adView == null || !com.iab.omid.library.teadstv.d.f.c(adView)) {
                    continue;
                }
                final View rootView = adView.getRootView();
                if (rootView == null || identityHashMap.containsKey(rootView)) {
                    continue;
                }
                identityHashMap.put(rootView, rootView);
                final float rootOrder = com.iab.omid.library.teadstv.d.f.a(rootView);
                // Insertion step that walks back while the previous f.a is greater, so equal keys
                // keep arrival order. For example, keys [1.0, 3.0] with a new 2.0 give i=1 and the
                // list [1.0, 2.0, 3.0], while a new 3.0 is added at the end.
                int i = arrayList.size();
                while (i > 0) {
                    if (com.iab.omid.library.teadstv.d.f.a(arrayList.get(i - 1)) <= rootOrder) {
                        break;
                    }
                    --i;
                }
                arrayList.add(i, rootView);
            }
        }
        return arrayList;
    }
}
