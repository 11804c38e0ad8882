/*
 * A singleton that pairs the SegmentEngine with a GpuSegmenter; loading this class loads the
 * BrariLioJni native library. init builds a new segmenter and loads the model. segment forwards
 * only when a segmenter exists and both the initialized and enabled flags are true, and the
 * release methods drive GPU and engine cleanup.
 */
package brarilio.segment;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SegmentSdk {
    private SegmentEngine engine;
    private static SegmentSdk instance ;
    private GpuSegmenter segmenter;
    private static boolean initialized;
    /**
     * Atomic so any thread can toggle it; segment checks it on every call.
     */
    private static AtomicBoolean enabled;

    static {
        System.loadLibrary("BrariLioJni");
        // initialized starts true here, and only init changes it afterwards.
        initialized = true;
        enabled = new AtomicBoolean(true);
    }

    private SegmentSdk() {
        this.engine = SegmentEngine.getInstance();
    }

    public static String getBuildVersion() {
        return "20210105_1434";
    }

    public static void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    /**
     * If an exception is thrown, initialized keeps its earlier value and that value is returned.
     */
    public static boolean init(Context context, String screenName, String modelFile, String paramsFile) {
        try {
            SegmentSdk sdk = SegmentSdk.getInstance();
            // The segmenter is built before the model loads, and its constructor reads the model
            // input size.
            sdk.segmenter = new GpuSegmenter(sdk.engine);
            if (!sdk.engine.initModel(context, screenName, modelFile, paramsFile)) {
                Log.e("brariLio", "please check write permission!");
                initialized = false;
            } else {
                initialized = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return initialized;
    }

    public static String getSdkVersion() {
        return TLSegment.getSDKVersion();
    }

    public static SegmentSdk getInstance() {
        if (instance == null) {
            synchronized (SegmentSdk.class) {
                if (instance == null) {
                    instance = new SegmentSdk();
                }
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns -1 without touching GL state when any of the three checks fails.
     */
    public final int segment(boolean isRGBA, int texture, float[] transformMatrix, int width, int height) throws Exception {
        if (this.segmenter == null || !initialized || !enabled.get()) {
            return -1;
        }

        return segmenter.segment(isRGBA, texture, transformMatrix, width, height);
    }


    /**
     * Returns 0 from GpuSegmenter.release, or -1 when no segmenter exists.
     */
    public final int releaseTexture() {
        return this.segmenter != null ? this.segmenter.release() : -1;
    }

    public final void clearGpuResources() {
        if (this.segmenter != null) {
            this.segmenter.releaseSafely();
        }
    }

    /**
     * Engine release is queued on the engine's worker. GPU objects are freed separately, through
     * clearGpuResources.
     */
    public final void releaseSdk() {
        this.engine.release();
        if (this.segmenter != null) {
            segmenter = null;
        }
    }

}
