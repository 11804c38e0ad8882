package com.bridatix.common.util;

import android.app.Activity;

/**
 * The loading indicator of a screen; no screen of this app shows one yet.
 */
public class LoadingUtil {

    public LoadingUtil(Activity activity) {
    }
}
