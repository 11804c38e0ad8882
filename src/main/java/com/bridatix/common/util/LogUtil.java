package com.bridatix.common.util;

import android.util.Log;

/**
 * Error log lines of the common layer, tagged with their text.
 */
public class LIIILog {

    private static final String TAG = "LIIILog";

    public static void loge(String text, Object value) {
        Log.e(TAG, text + value);
    }
}
