/*
 * Holds the int mask for one frame, one value per model pixel, passed from the worker back to
 * GpuSegmenter.
 */
package brarilio.segment;

public final class SegmentResult {
    private int[] segmentData;

    public SegmentResult(int[] segmentData) {
        this.segmentData = segmentData;
    }

    public final int[] getSegmentData() {
        return this.segmentData;
    }

}
