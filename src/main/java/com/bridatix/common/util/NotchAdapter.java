package com.bridatix.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Finds out whether the screen has a display cutout (notch) and sets the immersive window flags
 * to match.
 */
public class NotchAdapter {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static boolean hasNotch = false;

    /**
     * Reads the cutout from the attached window's insets; without insets there is no notch.
     */
    public static void initAdapter(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        hasNotch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null
                && insets.getDisplayCutout() != null;
    }

    public static boolean getHasNotch() {
        return hasNotch;
    }

    /**
     * With a notch: the status bar stays, the navigation bar is hidden.
     */
    public static void notchNoImmersive(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Without a notch: status and navigation bars are both hidden.
     */
    public static void fullScreenImmersiveStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Full screen that also lays the content into the cutout area.
     */
    public static void notchImmersive(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        fullScreenImmersiveStatusBar(window);
    }
}
