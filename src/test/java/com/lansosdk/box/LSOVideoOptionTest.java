/*
 * Checks how LSOVideoOption reads a video and applies its rules. Crop rectangles are clamped to
 * the frame and aligned to four, cut ranges fall back to the whole video, and rotation takes only
 * some angles. A 90x70 source is cropped automatically, a missing file throws, and for mpeg4.mp4 a
 * separate video track file is written that VideoMediaInfo can read.
 */
package com.lansosdk.box;

import com.bridatix.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LSOVideoOptionTest {

    @Test
    public void readsTheVideoAndFollowsTheCropCutAndRotateRules() throws Exception {
        LSOVideoOption option = new LSOVideoOption(TestSupport.mediaFile("seg1.mp4"));
        assertEquals(160, option.getWidth());
        assertEquals(120, option.getHeight());
        assertFalse(option.cropped);
        // Both sides of 160x120 are multiples of four, so there is no automatic crop and no
        // videoPixelNULLPath.
        assertNull(option.videoPixelNULLPath);

        // An x of 160 equals the width, so the rectangle starts outside the frame and is ignored.
        option.setCropRect(160, 0, 40, 40); // origin outside the frame
        assertFalse(option.cropped);
        // The width is clamped to 160 - 102 = 58 and aligned down to 56; the height to 120 - 6 =
        // 114, then 112. The origin 102,6 is aligned down to 100,4.
        option.setCropRect(102, 6, 100, 200); // clamped to the frame edge, then aligned
        assertEquals(100, option.cropX);
        assertEquals(4, option.cropY);
        assertEquals(56, option.cropWidth);
        assertEquals(112, option.cropHeight);

        option.setCutTimeStartAndEndUs(500000, -1);
        assertEquals(500000, option.cutStartUs);
        assertEquals(2000000, option.cutEndUs); // -1: to the end, 2 s
        option.setCutTimeStartAndEndUs(3000000, 5000000);
        // A start past the 2 s duration resets the range to the whole video, 0 to 2 s.
        assertEquals(0, option.cutStartUs);
        assertEquals(2000000, option.cutEndUs);
        // A start of -1 with an end past the duration also gives the whole video.
        option.setCutDurationUs(-1, 9000000);
        assertEquals(0, option.cutStartUs);
        assertEquals(2000000, option.cutEndUs);

        option.setRotateAngle(90);
        option.setRotateAngle(45);
        // 45 is rejected, and the earlier 90 is kept.
        assertEquals(90, option.rotateAngle);
    }

    @Test
    public void cropsASizeThatIsNotAMultipleOfFour() throws Exception {
        LSOVideoOption option = new LSOVideoOption(TestSupport.mediaFile("silent90x70.mp4"));
        // The 90x70 source gets an automatic crop to 88x68 with no crop rectangle set.
        assertTrue(option.cropped);
        assertEquals(88, option.cropWidth);
        assertEquals(68, option.cropHeight);
    }

    @Test
    public void aMissingFileThrowsAndAnUnknownPixelFormatExtractsTheVideoTrack() throws Exception {
        assertThrows(FileNotFoundException.class, () -> new LSOVideoOption("/no/such/video.mp4"));

        LSOVideoOption option = new LSOVideoOption(TestSupport.mediaFile("mpeg4.mp4"));
        // For this file the option writes a file holding just the video track and keeps its path
        // in videoPixelNULLPath; that file reads as 64 wide and 1 s long.
        VideoMediaInfo track = new VideoMediaInfo(option.videoPixelNULLPath);
        assertTrue(track.prepare());
        assertTrue(track.hasVideo());
        assertEquals(64, track.getWidth());
        assertEquals(1000000, track.getDurationUs());
    }
}
