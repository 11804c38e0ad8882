/*
 * Queued by SegmentEngine.release; it frees the native engine and logs the result, which is -1 if
 * the native method is missing.
 */
package brarilio.segment;

import android.util.Log;

final class ReleaseEngineTask implements Runnable {

    @Override
    public final void run() {
        int result = -1;

        try {
            result = TLSegment.releaseEngine();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        Log.i("GreenScreenApi", "releaseEngine result = " + result);
    }
}
