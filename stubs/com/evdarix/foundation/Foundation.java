/*
 * Stand-in for the reader's foundation SDK (not served here): its entry point.
 */
package com.evdarix.foundation;

import android.content.Context;

public class Foundation {
    public static FoundationContext createContext(Context context) {
        return new FoundationContext(context);
    }
}
