package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for AndroidX MultiDex (no registry here serves the AAR). Since Android 5 the platform
 * loads every dex file itself, so there is nothing to install.
 */
public final class MultiDex {

    public static void install(Context context) {
    }
}
