/*
 * Stand-in for the reader's foundation SDK (not served here): the context its archives and
 * releases work in.
 */
package com.evdarix.foundation;

import android.content.Context;

public class FoundationContext {
    final Context context;

    FoundationContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
