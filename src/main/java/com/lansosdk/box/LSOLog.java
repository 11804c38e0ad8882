/*
 * Static helpers that log debug, warning and error lines under one shared tag, optionally with an
 * exception's stack trace.
 */
package com.lansosdk.box;

import android.util.Log;

public class LSOLog {

    private static final String TAG = "LanSongSDK";

    public static void d(String text) {
        Log.d(TAG, text);
    }

    public static void w(String text) {
        Log.w(TAG, text);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }

    public static void e(String text, Exception e) {
        Log.e(TAG, text, e);
    }
}
