/*
 * A worker task run by SegmentEngine.submitSegment. It passes one frame's RGB floats to the native
 * segmenter and wraps the int mask it returns in a SegmentResult.
 */
package brarilio.segment;

import android.util.Log;

import java.util.concurrent.Callable;

final class SegmentCallable implements Callable {

    private SegmentEngine engine;
    private float[] data;

    SegmentCallable(SegmentEngine engine, float[] data) {
        this.engine = engine;
        this.data = data;
    }

    @Override
    public final Object call() throws Exception {
        int[] profilingInfo = new int[4];
        int[] segmentData = TLSegment.runSegmentData(this.data, profilingInfo);
        // A null result becomes an all-zero mask of engine.width * engine.height values, 65536 for
        // 256 x 256, so the caller still gets model-sized data.
        if (segmentData == null) {
            Log.e("BrariLio", "segment data error. return zero segment");
            segmentData = new int[this.engine.width * this.engine.height];
        }
        return new SegmentResult(segmentData);
    }
}
