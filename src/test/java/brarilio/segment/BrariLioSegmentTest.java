/*
 * Checks the segmentation layer end to end under Robolectric: init from the bundled assets,
 * per-pixel masks for frames sent to the engine, the GPU texture path and its enable switch, and a
 * failed init from file paths. A test may leave the layer released, disabled or unsupported, so
 * the method run after each test turns it back on and initialises it again from the assets.
 */
package brarilio.segment;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrariLioSegmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void initAgain() {
        BrariLioSegment.setEnable(true);
        BrariLioSegment.initSDKFromAsset(context, null, "TEN_LINE2.PROTO", "TEN_LINE2.MODEL");
    }

    /**
     * Builds one 64 by 64 frame as interleaved r, g, b floats, 12288 values, with every pixel the
     * same colour.
     */
    private static float[] frame(float r, float g, float b) {
        float[] rgb = new float[64 * 64 * 3];
        for (int i = 0; i < rgb.length; i += 3) {
            rgb[i] = r;
            rgb[i + 1] = g;
            rgb[i + 2] = b;
        }
        return rgb;
    }

    @Test
    public void segmentsFramesAfterInitFromAssets() throws Exception {
        BrariLioSegment.initSDKFromAsset(context, null, "TEN_LINE2.PROTO", "TEN_LINE2.MODEL");
        assertTrue(BrariLioSegment.isSupport());

        // the model's rule: wr*r + wg*g + wb*b + bias > 0 marks the person
        float[] greenScreen = frame(0, 255, 0);
        float[] person = frame(200, 150, 120);
        greenScreen[0] = 200; // one person pixel in front of the green screen
        greenScreen[1] = 150;
        greenScreen[2] = 120;
        // get blocks until the engine has segmented the frame; the mask holds one int per pixel,
        // 4096 values for 12288 inputs, so index 1 is the second pixel, still green, not the green
        // channel of the first.
        int[] background = ((SegmentResult) SegmentEngine.getInstance().submitSegment(greenScreen).get()).getSegmentData();
        int[] foreground = ((SegmentResult) SegmentEngine.getInstance().submitSegment(person).get()).getSegmentData();
        assertEquals(64 * 64, background.length);
        assertEquals(255, background[0]);
        assertEquals(0, background[1]);
        int[] allPerson = new int[64 * 64];
        Arrays.fill(allPerson, 255);
        assertArrayEquals(allPerson, foreground);

        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        int texture = BrariLioSegment.segmentTextureOnGPU(false, 1, identity, 160, 120);
        assertNotEquals(-1, texture);
        // The same arguments give back the same texture id, not a new one.
        assertEquals(texture, BrariLioSegment.segmentTextureOnGPU(false, 1, identity, 160, 120));
        BrariLioSegment.setEnable(false);
        assertEquals(-1, BrariLioSegment.segmentTextureOnGPU(false, 1, identity, 160, 120));

        // The GPU side is released before the SDK itself; the after-test method sets both up
        // again.
        BrariLioSegment.releaseOnGPU();
        BrariLioSegment.releaseSDK();
    }

    @Test
    public void initFromPathWithMissingModelIsNotSupported() {
        BrariLioSegment.isSupport(); // waits for the app's own init from the assets
        BrariLioSegment.initSDKFromPath(context, null, "/no/such/model.proto", "/no/such/model.bin");
        assertFalse(BrariLioSegment.isSupport());
    }
}
