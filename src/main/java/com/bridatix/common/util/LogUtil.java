package com.bridatix.common.util;

import android.util.Log;

/**
 * Error log lines of the common layer, tagged with their text.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void loge(String text, Object value) {
        Log.e(TAG, text + value);
    }
}
