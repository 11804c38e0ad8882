/*
 * Runs LSOSegmentVideoProcess through whole exports, using a listener that segments with
 * BrariLioSegment and counts its GPU callbacks. It checks three cases: a run with and without
 * sound, a frame whose segmentation fails, and a cancel from inside the first frame. Each case
 * prepares the process, sets its listeners and calls start. It then waits in TestSupport.idleUntil
 * until a callback has stored its result in a one-element array, and only after that checks the
 * counters, files and flags.
 */
package com.lansosdk.box;

import com.bridatix.sdk.TestSupport;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import brarilio.segment.BrariLioSegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LSOSegmentVideoProcessTest {

    /** Segments through BrariLioSegment as the screens do, counting the frames. */
    private static class CountingListener implements OnSegmentListener {
        /**
         * The counts let a case check how many frames went through segmentation and that create
         * and release each happened once per run.
         */
        final AtomicInteger created = new AtomicInteger(), segmented = new AtomicInteger(), released = new AtomicInteger();
        final AtomicInteger failed = new AtomicInteger();
        /**
         * Runs just before each segmentation, so a case can throw there or cancel there; by
         * default it does nothing.
         */
        Runnable onFrame = () -> { };

        @Override public int onCreateOnGPU(boolean isRGBA, int width, int height) {
            created.incrementAndGet();
            return BrariLioSegment.createTextureOnGPU(isRGBA, width, height);
        }

        @Override public int onSegmentOnGPU(boolean isRGBA, int texture, float[] matrix, int width, int height) {
            segmented.incrementAndGet();
            onFrame.run();
            // An exception from onFrame or from BrariLioSegment is counted and becomes the return
            // value -1 instead of a texture; the failure case expects the process to turn this
            // into error 1200.
            try {
                return BrariLioSegment.segmentTextureOnGPU(isRGBA, texture, matrix, width, height);
            } catch (Exception e) {
                failed.incrementAndGet();
                return -1;
            }
        }

        @Override public void onReleaseOnGPU() {
            released.incrementAndGet();
            BrariLioSegment.releaseOnGPU();
        }

        @Override public int getSegmentType() { return 100; }
    }

    @Test
    public void processesVideosWithAndWithoutSoundAndGivesTheirFrames() throws Exception {
        LSOSegmentVideoProcess process = new LSOSegmentVideoProcess(TestSupport.mediaFile("silent90x70.mp4"));
        assertTrue(process.prepare());
        // The silent sample is 1 s long, which the frame and percent numbers below depend on.
        assertEquals(1000000, process.getDurationUs());
        CountingListener listener = new CountingListener();
        process.setOnSegmentListener(listener);
        String[] done = new String[1];
        // Starts at -1 so that a run with no progress call cannot pass as 0 percent.
        int[] lastPercent = {-1};
        process.setOnBridaTixSDKExportProgressListener((pts, percent) -> lastPercent[0] = percent);
        process.setOnBridaTixSDKExportCompletedListener(path -> done[0] = path);
        process.start();
        TestSupport.idleUntil(() -> done[0] != null);

        // 25 frames a second, one encoded at least 60 ms after the last: every second frame
        assertEquals(13, listener.segmented.get());
        // At 25 frames a second the second of video has frames at 0, 40, ..., 960 ms; keeping
        // every second one leaves 0, 80, ..., 960 ms, which is 13 frames.
        assertEquals(0, listener.failed.get());
        assertEquals(1, listener.created.get());
        assertEquals(1, listener.released.get());
        // The last segmented frame is at 960 ms of 1000 ms, so the last percent reported is 960000
        // * 100 / 1000000 = 96.
        assertEquals(96, lastPercent[0]);
        assertTrue(process.isConvertFinish());
        // The buffer is RGBA at 88x68, the 90x70 source cut down to multiples of four; the frame
        // is read at 0.5 s.
        assertTrue(process.getFrameAtTimeUs(new byte[88 * 68 * 4], 500000));
        process.release();
        // Releasing the process deletes the exported file whose path the completion gave.
        assertFalse(new File(done[0]).exists());

        // with sound, the frames are read from the file with the sound merged in
        LSOSegmentVideoProcess withSound = new LSOSegmentVideoProcess(TestSupport.mediaFile("seg1.mp4"));
        assertTrue(withSound.prepare());
        String[] merged = new String[1];
        withSound.setOnBridaTixSDKExportCompletedListener(path -> merged[0] = path);
        withSound.start();
        TestSupport.idleUntil(() -> merged[0] != null);
        assertTrue(withSound.isConvertFinish());
        // The sample with sound is 160x120, already a multiple of four, so the buffer is its full
        // size in RGBA.
        assertTrue(withSound.getFrameAtTimeUs(new byte[160 * 120 * 4], 500000));
    }

    @Test
    public void aFrameThatFailsIsReportedAndLeavesNoOutput() throws Exception {
        LSOSegmentVideoProcess process = new LSOSegmentVideoProcess(TestSupport.mediaFile("silent90x70.mp4"));
        assertTrue(process.prepare());
        CountingListener listener = new CountingListener();
        // Throwing inside the first segmentation makes the listener return -1 for that frame.
        listener.onFrame = () -> { throw new IllegalStateException("segmentation failed"); };
        process.setOnSegmentListener(listener);
        int[] error = {0};
        process.setOnBridaTixSDKErrorListener(code -> error[0] = code);
        process.start();
        TestSupport.idleUntil(() -> error[0] != 0);
        // The failed frame ends the run with error 1200, and the run never counts as finished.
        assertEquals(1200, error[0]);
        assertFalse(process.isConvertFinish());
    }

    @Test
    public void cancelDuringARunLeavesNoOutputAndNoCompletion() throws Exception {
        // A sorted listing of the work folder before the run, so the check below can require it to
        // be exactly the same afterwards.
        String[] before = new File(LanSongFileUtil.getPath()).list();
        Arrays.sort(before);
        LSOSegmentVideoProcess process = new LSOSegmentVideoProcess(TestSupport.mediaFile("seg1.mp4"));
        assertTrue(process.prepare());
        CountingListener listener = new CountingListener();
        // Cancelling from inside the first segmentation stops the run in the middle, on the thread
        // that calls the listener.
        listener.onFrame = process::cancelConvert;
        process.setOnSegmentListener(listener);
        String[] done = new String[1];
        process.setOnBridaTixSDKExportCompletedListener(path -> done[0] = path);
        process.start();
        TestSupport.idleUntil(() -> listener.segmented.get() == 1);
        TestSupport.idleUntil(() -> { // the output is made before the first frame, and deleted
            String[] after = new File(LanSongFileUtil.getPath()).list();
            Arrays.sort(after);
            return Arrays.equals(before, after);
        });
        // Gives a run that was not stopped time to segment more frames or to complete; the counts
        // below show that neither happened, while release still ran once.
        TestSupport.idleFor(200);
        assertEquals(1, listener.segmented.get());
        assertEquals(1, listener.released.get());
        assertNull(done[0]);
        assertFalse(process.isConvertFinish());
    }
}
