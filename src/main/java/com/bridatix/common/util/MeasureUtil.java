/*
 * Reads the screen height in pixels from the context's display metrics.
 */
package com.bridatix.common.util;

import android.content.Context;

public class MeasureUtil {

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
