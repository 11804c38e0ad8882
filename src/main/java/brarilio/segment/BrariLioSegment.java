/*
 * A static front end for segmentation, with two ways to start. One initializes SegmentSdk right
 * away from files already on disk. The other starts a background thread that first copies the
 * model and params assets into app storage. The thread is kept in initThread, and every later call
 * that reaches the engine first goes through checkInit. That call waits for the thread to finish,
 * then forwards to the SegmentSdk singleton.
 */
package brarilio.segment;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BrariLioSegment {

    /**
     * Copies an asset into files/brarilio/ under the same name, replacing any earlier copy. Errors
     * are only printed and the path is returned either way, so a failed copy can leave a missing
     * or partial file at that path.
     */
    static String copyAssetToFile(Context context, String asset_name) {
        FileOutputStream outputStream = null;
        String path = context.getFilesDir().getAbsolutePath() + "/brarilio/";
        File file_path = new File(path);
        file_path.mkdirs();
        InputStream inputStream = null;
        String new_name = path + asset_name;
        File file = new File(new_name);
        if (file.exists()) {
            file.delete();
        }
        try {
            inputStream = context.getAssets().open(asset_name);
            outputStream = new FileOutputStream(file);
            // The asset is copied in 3072-byte chunks until read returns -1; a 7000-byte asset
            // takes reads of 3072, 3072 and 856 bytes.
            byte[] buff = new byte[3072];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0 , len);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new_name;

    }

    /**
     * Non-null while an asset init may still be running. SdkInitTask clears it when init returns,
     * and checkInit also clears it after a successful join.
     */
    static Thread initThread = null;

    /**
     * Blocks the caller until the background init has finished, so the SDK calls that follow see
     * the engine and segmenter in place. If interrupted, initThread is not cleared and the next
     * call waits again.
     */
    private static void checkInit() {
        if( initThread != null ) {
            try {
                initThread.join();
                initThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String build() {
        return SegmentSdk.getBuildVersion();
    }

    public static String version() {
        return SegmentSdk.getSdkVersion();
    }

    /**
     * Runs init synchronously on the calling thread and ignores its boolean result; initThread is
     * not touched.
     */
    public static void initSDKFromPath(Context context, String screen_name,
                                       String modelPath, String paramsPath) {
        Log.i("BrariLio", "Ten Line Segment  init sdk . version is "+ version()
                + " build is :"+build());
        SegmentSdk.init(context, screen_name, modelPath, paramsPath);
    }

    public static void initSDKFromAsset(Context context, String screen_name,
                                        String modelPath, String paramsPath) {
        Log.i("BrariLio", "Ten Line Segment  init sdk . version is "+ version()
                + " build is :"+build());
        // A second call while a thread is pending is ignored. Once the task has cleared the field,
        // a new call starts a fresh init.
        if( initThread == null ) {
            initThread = new Thread(new SdkInitTask(context, modelPath, paramsPath, screen_name));
            initThread.start();
        }
    }

    public static boolean isSupport() {
        checkInit();
        return SegmentSdk.isInitialized();
    }

    public static void setEnable(boolean enable){
        checkInit();
        SegmentSdk.setEnabled(enable);
    }

    public static int createTextureOnGPU(boolean isRGBA, int width, int height) {
        checkInit();
        SegmentSdk seg = SegmentSdk.getInstance();

        return seg.releaseTexture();
    }

    /**
     * Returns the output texture id, or -1 when there is no segmenter, the SDK is not initialized
     * or it is disabled. Exceptions raised by the native segmentation pass through to the caller.
     */
    public static int segmentTextureOnGPU(boolean isRGBA, int texture, float[] matrix, int width, int height) throws Exception {
        checkInit();
        SegmentSdk seg = SegmentSdk.getInstance();
        return seg.segment(isRGBA, texture, matrix, width, height);
    }

    public static long getOptimizeTime() {

        // Multiplies before dividing so that small values keep precision: 3001 gives 6002 / 3 =
        // 2000 in long arithmetic.
        return GpuSegmenter.optimizeTimeMicros * 2 / 3;
    }
    public static void releaseOnGPU() {
        checkInit();
        SegmentSdk seg = SegmentSdk.getInstance();
        seg.clearGpuResources();
    }

    /**
     * Queues the native engine release and drops the segmenter, so segmentTextureOnGPU returns -1
     * until init runs again.
     */
    public static void releaseSDK() {
        checkInit();
        SegmentSdk seg = SegmentSdk.getInstance();
        seg.releaseSdk();
    }

}
