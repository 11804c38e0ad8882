package com.bridatix.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: media files on disk, and waiting for work of other threads that reports
 * through the main looper.
 */
public final class TestSupport {

    /**
     * A copy on disk of a test resource (media/...) or of an app asset (seg1.mp4).
     */
    public static String mediaFile(String name) throws Exception {
        InputStream in = TestSupport.class.getResourceAsStream("/media/" + name);
        if (in == null) {
            in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(name);
        }
        File file = File.createTempFile("media", "_" + name);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper until condition holds, failing after 20 s.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The file that the latest dialog plays, or null when it is no preview.
     */
    public static String previewedPath() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null ? null : dialog.findViewById(android.R.id.content);
        View child = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
        return child instanceof VideoView ? shadowOf((VideoView) child).getVideoPath() : null;
    }

    /**
     * Runs the main looper for ms milliseconds.
     */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
