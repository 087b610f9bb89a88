/*
 * Tells tablets from phones by the screen-size bits of the current configuration, read afresh on
 * each call with no state kept.
 */
package com.welvevik.coins.util;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to extra large, so >= LARGE accepts both large and
        // xlarge.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
