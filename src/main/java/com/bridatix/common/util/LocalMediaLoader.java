package com.bridatix.common.util;

import android.content.Context;

/**
 * The app's one loader of local media, shared by all screens.
 */
public class LocalMediaLoader {

    private static LocalMediaLoader instance;

    public static synchronized LocalMediaLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMediaLoader();
        }
        return instance;
    }
}
