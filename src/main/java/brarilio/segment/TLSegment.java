package brarilio.segment;

import android.content.Context;
import android.content.res.AssetManager;

public class TLSegment {

    /**
     * The screen name, set by SegmentEngine.initModel before the engine is started;
     * getInputWidth() and getInputHeight() both pass it on, so it must be set before either is
     * called.
     */
    public static String screenName;

    public static native String getSDKVersion();

    public static native int TL1(String path);

    public static native int TL2(String path);

    public static native int TL4(int width, int height);

    public static native int TL3(boolean test);


    public static native int TL7(Context context, AssetManager am, String path,
                                 String modelFile, String paramsFile);

    public static native int TL8(Context context, AssetManager am,
                                 String cpuHardware, String dirPath,
                                 String modelFile, String paramsFile);

    public static native int TL41();

    public static native int TL10();

    public static native int[] TL9(float[] data, int[] profilingInfo);

    /**
     * The model input width; getInputHeight() gives its height, so the float input is
     * width * height * 3 long.
     */
    public static int getInputWidth() {
        return TL1(screenName);
    }

    public static int initEngine(Context context, AssetManager am,  String path, String modelFile
            , String paramsFile) {
        return TL7(context, am, path, modelFile, paramsFile);
    }

    public static int initEngineExt(Context context, AssetManager am, String cpuHardware, String dirPath,
                                    String modelFile, String paramsFile) {
        return TL8(context, am, cpuHardware, dirPath, modelFile, paramsFile);
    }


    public static int setTestFlag(boolean test) {
        return TL3(test);
    }


    public static void setFrameSize(int w, int h) {
        TL4(w, h);
    }

    /**
     * Callers pass data of width * height * 3 floats and a four-element profilingInfo array.
     */
    public static int[] runSegmentData(float[] data, int[] profilingInfo) {
        return TL9(data, profilingInfo);
    }

    public static int getInputHeight() {
        return TL2(screenName);
    }

    /**
     * Called before every frame; the model stays loaded.
     */
    public static void prepareFrame() {
        TL41();
    }

    /**
     * Releases the model.
     */
    public static int releaseEngine() {
        return TL10();
    }

}
