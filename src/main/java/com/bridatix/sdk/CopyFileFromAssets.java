package com.bridatix.sdk;

import android.content.Context;

/**
 * The asset copy under the name the screens and FileUtil's log lines use; the copying itself is
 * FileUtil.copyAssets.
 */
public class CopyFileFromAssets extends FileUtil {

    /**
     * Copies an asset from the root of the assets into the work folder, once.
     */
    public static String copyAssets(Context context, String assetFileName) {
        return copyAssets(context, "", assetFileName);
    }
}
