/*
 * Stand-in for the OMID library's record of the last view state published (as the Teads SDK
 * bundles it).
 */
package com.iab.omid.library.teadstv.walking.a;

import org.json.JSONObject;

public class b_4 {
    private static JSONObject last;

    static synchronized JSONObject a() {
        return last;
    }

    static synchronized void a(JSONObject state) {
        last = state;
    }
}
