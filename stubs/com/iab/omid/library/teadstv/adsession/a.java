/*
 * Stand-in for the OMID library's ad session (as the Teads SDK bundles it): its ad view, its id,
 * and the publisher of its view state. A session is registered when made, active once started,
 * and gone once finished.
 */
package com.iab.omid.library.teadstv.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final View adView;
    private final String id;
    private final Publisher publisher = new Publisher();

    public a(View adView, String id) {
        this.adView = adView;
        this.id = id;
        com.iab.omid.library.teadstv.b.a.a().a(this);
    }

    public void start() {
        com.iab.omid.library.teadstv.b.a.a().b(this);
    }

    public void finish() {
        com.iab.omid.library.teadstv.b.a.a().c(this);
    }

    public View h() {
        return adView;
    }

    public String k() {
        return id;
    }

    public Publisher l() {
        return publisher;
    }

    /** Publishes the session's view state to the measurement script; keeps what it published. */
    public static class Publisher {
        private final List<String> published = new ArrayList<>();

        public synchronized void a(String state, long timestamp) {
            published.add(state);
        }

        public synchronized List<String> getPublished() {
            return new ArrayList<>(published);
        }
    }
}
