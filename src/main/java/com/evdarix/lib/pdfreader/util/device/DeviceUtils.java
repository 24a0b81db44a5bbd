package com.evdarix.lib.pdfreader.util.device;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts the reader's layout depends on.
 */
public class DeviceUtils {

    /** Large and xlarge screens count as tablets. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
