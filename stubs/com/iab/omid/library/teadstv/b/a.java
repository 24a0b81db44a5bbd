/*
 * Stand-in for the OMID library's ad session registry (as the Teads SDK bundles it): every
 * session, and the active ones.
 */
package com.iab.omid.library.teadstv.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();

    private final List<com.iab.omid.library.teadstv.adsession.a> all = new ArrayList<>();
    private final List<com.iab.omid.library.teadstv.adsession.a> active = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    /** The active sessions. */
    public Collection<com.iab.omid.library.teadstv.adsession.a> b() {
        return Collections.unmodifiableList(new ArrayList<>(active));
    }

    /** Every session. */
    public Collection<com.iab.omid.library.teadstv.adsession.a> c() {
        return Collections.unmodifiableList(new ArrayList<>(all));
    }

    public synchronized void a(com.iab.omid.library.teadstv.adsession.a session) {
        all.add(session);
    }

    public synchronized void b(com.iab.omid.library.teadstv.adsession.a session) {
        active.add(session);
    }

    public synchronized void c(com.iab.omid.library.teadstv.adsession.a session) {
        all.remove(session);
        active.remove(session);
    }
}
