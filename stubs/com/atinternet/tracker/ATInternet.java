/*
 * Stand-in for the AT Internet tracker SDK (its collection servers are not reachable here): the
 * entry point that hands out the default tracker.
 */
package com.atinternet.tracker;

public class ATInternet {
    private static final ATInternet INSTANCE = new ATInternet();
    private final Tracker defaultTracker = new Tracker();

    public static ATInternet getInstance() {
        return INSTANCE;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }
}
