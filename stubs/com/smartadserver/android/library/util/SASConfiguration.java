/*
 * Stand-in for the Smart display SDK's configuration (Smart's ad servers are not reachable here):
 * it keeps the application context and the site id the app configures.
 */
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {
    private static final SASConfiguration INSTANCE = new SASConfiguration();

    private Context context;
    private int siteId;

    public static SASConfiguration getSharedInstance() {
        return INSTANCE;
    }

    /** The application context given to configure, null before. */
    public Context getContext() {
        return context;
    }

    public void configure(Context context, int siteId) {
        this.context = context.getApplicationContext();
        this.siteId = siteId;
    }
}
