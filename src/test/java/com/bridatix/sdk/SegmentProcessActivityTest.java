/*
 * Runs the process screen on a given clip, on the bundled sample, through a run made to fail and
 * on a file that is not a video. A click starts processing behind a progress dialog; the test
 * waits through the main looper until the preview button is enabled, then checks the hint and the
 * previewed output.
 */
package com.bridatix.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SegmentProcessActivityTest {

    private static SegmentProcessActivity open(String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SegmentProcessActivity.class);
        if (videoPath != null) {
            intent.putExtra("videopath", videoPath);
        }
        return Robolectric.buildActivity(SegmentProcessActivity.class, intent).setup().get();
    }

    /**
     * Shared by the tests, so one screen can be run more than once, also after a failed run.
     */
    private static void processesAndPreviews(SegmentProcessActivity activity) throws Exception {
        Button preview = activity.findViewById(R.id.id_video_process_preview);
        activity.findViewById(R.id.id_video_process_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // A second click must open no new dialog: the latest dialog stays the same object.
        activity.findViewById(R.id.id_video_process_btn).performClick(); // ignored while running
        assertSame(progress, ShadowDialog.getLatestDialog());

        TestSupport.idleUntil(preview::isEnabled);
        assertFalse(progress.isShowing());
        String hint = ((TextView) activity.findViewById(R.id.id_video_process_hint)).getText().toString();
        // The hint must begin with the 2.0 s duration line followed by a timing line, and contain
        // one more line further on.
        assertTrue(hint, hint.startsWith("视频时长:2.0 秒\n抠像耗时: "));
        assertTrue(hint, hint.contains("\n还可以节省: "));

        preview.performClick();
        // The preview plays the processed output, which must hold more than 12 bytes.
        assertTrue(new File(TestSupport.previewedPath()).length() > 12);
    }

    @Test
    public void processesAGivenVideoAndTheBundledSample() throws Exception {
        processesAndPreviews(open(TestSupport.mediaFile("seg1.mp4")));
        // Null runs the bundled sample after the given clip, on a new screen.
        processesAndPreviews(open(null));
    }

    @Test
    public void aRunThatFailsIsReportedAndCanStartAgain() throws Exception {
        SegmentProcessActivity activity = open(TestSupport.mediaFile("seg1.mp4"));
        String workFolder = LanSongFileUtil.getPath();
        // The work folder now points at an ordinary file, so no folder and no temp .mp4 can be
        // made inside it and the run fails.
        LanSongFileUtil.setPath(File.createTempFile("notafolder", "").getPath()); // no output can be made
        activity.findViewById(R.id.id_video_process_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !progress.isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂时不支持当前视频, 请重新选择其他视频", shadowOf(dialog).getMessage());

        // With the folder restored, the same screen must run through again after the failure.
        LanSongFileUtil.setPath(workFolder);
        processesAndPreviews(activity);
    }

    @Test
    public void aFileThatIsNotAVideoIsRefused() throws Exception {
        File text = File.createTempFile("notvideo", ".mp4");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a video");
        }
        ActivityController<SegmentProcessActivity> controller = Robolectric.buildActivity(SegmentProcessActivity.class,
                new Intent().putExtra("videopath", text.getPath())).setup();
        SegmentProcessActivity activity = controller.get();
        activity.findViewById(R.id.id_video_process_btn).performClick();
        // The alert is there right after the click, with no looper idling, and preview stays
        // disabled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂时不支持当前视频, 请重新选择其他视频", shadowOf(dialog).getMessage());
        assertFalse(activity.findViewById(R.id.id_video_process_preview).isEnabled());

        // The back button finishes the screen.
        activity.findViewById(R.id.id_video_process_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
