/*
 * Plays a two-second clip in the player screen under Robolectric and checks playback progress, the
 * segmentation switch, pause and seek, background replacement and export, then the bundled sample
 * with no path and a file that is not a video. Work of other threads reports through the main
 * looper, so each check waits with TestSupport until the screen shows the expected state.
 */
package com.bridatix.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansosdk.videoeditor.LSOSegmentPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SegmentPlayerActivityTest {

    /**
     * The videopath extra is left out for null, which makes the screen play its bundled sample.
     */
    private static ActivityController<SegmentPlayerActivity> open(String videoPath) {
        Intent intent = new Intent();
        if (videoPath != null) {
            intent.putExtra("videopath", videoPath);
        }
        return Robolectric.buildActivity(SegmentPlayerActivity.class, intent).setup();
    }

    /**
     * Renders the player into a bitmap of its own size and reads the centre pixel; the mask
     * 0xffffff drops alpha so only the colour is compared.
     */
    private static int centrePixel(LSOSegmentPlayer player) {
        Bitmap bitmap = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(bitmap));
        return bitmap.getPixel(player.getWidth() / 2, player.getHeight() / 2) & 0xffffff;
    }

    /**
     * Colour of the asset image's top-left pixel, with alpha dropped the same way.
     */
    private static int imageColor(String asset) throws Exception {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset))
                .getPixel(0, 0) & 0xffffff;
    }

    @Test
    public void playsWithControlsBackgroundsAndExport() throws Exception {
        ActivityController<SegmentPlayerActivity> controller = open(TestSupport.mediaFile("seg1.mp4"));
        SegmentPlayerActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.id_video_comp_composition_seek_bar);
        TextView time = activity.findViewById(R.id.id_video_comp_composition_hint);
        LSOSegmentPlayer player = activity.findViewById(R.id.id_video_comp_composition_view);
        // Progress above zero shows playback has started; the time label then ends with the 2.0 s
        // duration.
        TestSupport.idleUntil(() -> seekBar.getProgress() > 0);
        assertTrue(time.getText().toString(), time.getText().toString().endsWith(" / 2.0"));

        Button segment = activity.findViewById(R.id.id_video_comp_pause_offset);
        // Switching segmentation off flips the label and disables the second background button;
        // switching it on restores both.
        segment.performClick();
        assertEquals("抠像已关闭", segment.getText().toString());
        assertFalse(activity.findViewById(R.id.id_video_comp_replace_image2).isEnabled());
        segment.performClick();
        assertEquals("抠像已打开", segment.getText().toString());
        assertTrue(activity.findViewById(R.id.id_video_comp_replace_image2).isEnabled());

        activity.findViewById(R.id.id_video_comp_pause_resume).performClick();
        assertFalse(player.isPlaying());
        // 300 ms lets the pause settle before the progress is read; it must then stay put for
        // another 200 ms.
        TestSupport.idleFor(300);
        int paused = seekBar.getProgress();
        TestSupport.idleFor(200);
        assertEquals(paused, seekBar.getProgress());
        // A user move to 80 stands for 80 percent of the 2.0 s clip, so the label shows 1.6 once
        // the seek is done.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 80, true);
        TestSupport.idleUntil(() -> time.getText().toString().startsWith("1.6 /"));
        activity.findViewById(R.id.id_video_comp_pause_resume).performClick();
        assertTrue(player.isPlaying());
        // After resuming, the label leaves 1.6, showing playback moves on.
        TestSupport.idleUntil(() -> !time.getText().toString().startsWith("1.6 /"));

        activity.findViewById(R.id.id_video_comp_replace_image1).performClick();
        // Each background button is expected to put its image's colour at the frame centre; button
        // 0 leaves black, which is 0 once alpha is dropped.
        assertEquals(imageColor("bgImage_1.png"), centrePixel(player));
        activity.findViewById(R.id.id_video_comp_replace_image3).performClick();
        assertEquals(imageColor("bgImage_3.png"), centrePixel(player));
        activity.findViewById(R.id.id_video_comp_replace_image0).performClick();
        assertEquals(0, centrePixel(player));

        // Export shows a progress dialog whose message starts with exporting, then a preview
        // dialog playing the output, whose file must exist.
        activity.findViewById(R.id.id_video_comp_export).performClick();
        TestSupport.idleUntil(() -> TestSupport.previewedPath() != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog
                && shadowOf((ProgressDialog) dialog).getMessage().toString().startsWith("exporting ")));
        assertTrue(new File(TestSupport.previewedPath()).isFile());
        controller.pause().stop().destroy();
    }

    @Test
    public void playsTheSampleWithoutAPathAndReportsAFileThatIsNotAVideo() throws Exception {
        // Without a path the sample still plays; its screen is torn down before the next one
        // opens.
        ActivityController<SegmentPlayerActivity> sample = open(null);
        SeekBar seekBar = sample.get().findViewById(R.id.id_video_comp_composition_seek_bar);
        TestSupport.idleUntil(() -> seekBar.getProgress() > 0);
        sample.pause().stop().destroy();

        File text = File.createTempFile("notvideo", ".mp4");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a video");
        }
        ActivityController<SegmentPlayerActivity> controller = open(text.getPath());
        // A text file named .mp4 makes the screen show an alert with a fixed error message instead
        // of playing.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Error, TAG is : BridaTixSDK.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        controller.pause().stop().destroy();
    }
}
