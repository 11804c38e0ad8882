/*
 * Exercises three shared widgets under Robolectric: a bottom dialog and a popup window that close
 * when their activity is destroyed, a horizontal tab strip that reports the tab picked by a tap or
 * a drag, and the copy of a file into the album folder. Touches are fed straight to
 * dispatchTouchEvent, so the test needs no real input.
 */
package com.bridatix.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.view.tabView.ShootTabView;
import com.bridatix.sdk.FileUtil;
import com.bridatix.sdk.MainActivity;
import com.bridatix.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonWidgetsTest {

    @Test
    public void dialogsAndPopupsOfAScreenCloseWhenItIsDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BaseDialog dialog = new BaseDialog(activity, true, R.layout.video_process_layout).setBottom();
        dialog.show();
        BasePopupWindow popup = new BasePopupWindow(new View(activity), 100, 100, activity);
        // Both widgets are tied to the same activity, the one the controller destroys below.
        popup.setRightPopup(activity.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
        assertTrue(popup.isShowing());

        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertFalse(popup.isShowing());
    }

    /**
     * A down and an up at one point and one instant, so the view sees a tap with no movement.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tabStripSelectsTheTappedTabAndSnapsADrag() {
        ShootTabView tabs = new ShootTabView(RuntimeEnvironment.getApplication());
        tabs.addTab("Photo");
        tabs.addTab("Video");
        tabs.addTab("Story");
        List<Integer> selected = new ArrayList<>();
        tabs.setOnSelectChangeListener(selected::add);
        tabs.layout(0, 0, 1000, 200);
        // The strip is laid out and drawn once at 1000 by 200 before any touch; the tap positions
        // below are worked out from that size.
        tabs.draw(new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)));

        // the first tab is centred on x 500, each next one stands 60 px right of the last
        tap(tabs, 20, 20);
        // A tap at (20, 20) lands left of every tab, so the listener is not called.
        assertTrue(selected.isEmpty());
        // 200 / 2 - 20 gives y = 80, the height used for every touch on the tabs.
        float y = 200 / 2f - 20;
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(50);
        // Centre of the second tab: 500, plus half the width of Photo, the 60 px gap, then half
        // the width of Video, with the text measured at size 50 as the test assumes the strip
        // uses.
        float second = 500 + paint.measureText("Photo") / 2 + 60 + paint.measureText("Video") / 2;
        tap(tabs, second, y);
        assertEquals(List.of(1), selected);

        long now = SystemClock.uptimeMillis();
        // A down at the first tab's centre, a move to 900 and an up there make one drag of 400 px
        // at the tap height.
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 900, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 900, y, 0));
        assertEquals(List.of(1, 0), selected); // dragged 400 px right, the first tab is nearest
    }

    @Test
    public void saveToAlbumCopiesAFileAndRefusesNone() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        try (FileWriter writer = new FileWriter(video)) {
            writer.write("frames");
        }
        // Expects the file copied under its own name into FileUtil.rootPath with the same
        // contents; an empty path and a path with no file both give false.
        assertTrue(FileUtil.saveFileToAlbum(RuntimeEnvironment.getApplication(), video.getPath()));
        assertEquals("frames", Files.readString(new File(FileUtil.rootPath, video.getName()).toPath()));
        assertFalse(FileUtil.saveFileToAlbum(RuntimeEnvironment.getApplication(), ""));
        assertFalse(FileUtil.saveFileToAlbum(RuntimeEnvironment.getApplication(), "/no/such/file.mp4"));
    }
}
