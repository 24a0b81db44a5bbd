/*
 * Stand-in for the OMID library's view-walking task queue (as the Teads SDK bundles it): only its
 * callback, told when a task is done.
 */
package com.iab.omid.library.teadstv.walking.a;

public class b {
    public interface b_2 {
        void a(a task);
    }
}
