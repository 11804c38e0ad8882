/*
 * Checks BoxHelper's size rules: which sizes are supported, how an unsupported size is cut down,
 * how a size is fitted into a box keeping its aspect ratio, and how lengths and offsets are
 * aligned to four.
 */
package com.lansosdk.box;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoxHelperTest {

    @Test
    public void supportedSizesHaveSidesThatAreMultiplesOfFour() {
        assertTrue(BoxHelper.isSupportSize(160, 120));
        assertFalse(BoxHelper.isSupportSize(90, 70));
        assertFalse(BoxHelper.isSupportSize(0, 120));
        // Neither side is a multiple of four, so each is cut down to the multiple below it: 90 to
        // 88 and 70 to 68.
        LayerSize size = BoxHelper.getSupportSize(90, 70);
        assertEquals(88, size.width, 0);
        assertEquals(68, size.height, 0);
    }

    @Test
    public void fitKeepsTheAspectRatioInsideTheBox() {
        // The wider side sets the scale: 192 / 1280 = 0.15, so the height is 720 * 0.15 = 108.
        LayerSize wide = BoxHelper.fitSize(new LayerSize(1280, 720), new LayerSize(192, 192));
        assertEquals(192, wide.width, 0.01);
        assertEquals(108, wide.height, 0.01);
        LayerSize small = BoxHelper.fitSize(new LayerSize(90, 70), new LayerSize(192, 192));
        assertEquals(192 * 70 / 90f, small.height, 0.01);
        assertEquals(192, small.width, 0.01);
    }

    @Test
    public void alignmentRoundsSizesAndCutsCropsToMultiplesOfFour() {
        // alignSize goes to the nearest multiple of four, so 150 goes up to 152 and 1 to 4.
        // alignLength and alignOffset go down, so 91 gives 88 and 103 gives 100.
        assertEquals(148, BoxHelper.alignSize(149));
        assertEquals(152, BoxHelper.alignSize(150));
        assertEquals(4, BoxHelper.alignSize(1));
        assertEquals(88, BoxHelper.alignLength(91));
        assertEquals(100, BoxHelper.alignOffset(103));
    }
}
