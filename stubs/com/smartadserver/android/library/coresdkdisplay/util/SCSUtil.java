/*
 * Stand-in for the Smart display SDK's utilities: whether the app runs on a television, from the
 * UI mode of the context that SASConfiguration keeps.
 */
package com.smartadserver.android.library.coresdkdisplay.util;

import android.content.Context;
import android.content.res.Configuration;

import com.smartadserver.android.library.util.SASConfiguration;

public class SCSUtil {
    public static boolean isTelevision() {
        Context context = SASConfiguration.getSharedInstance().getContext();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
