/*
 * A process-wide engine holding one worker thread. initModel loads the native model and checks it
 * with two segmentations of zero input. submitSegment and release both queue work on the worker,
 * so a release runs only after frames already queued. cpuHardware is read from /proc/cpuinfo once,
 * when the class loads, and passed to the native init.
 */
package brarilio.segment;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SegmentEngine {
    private static SegmentEngine instance;

    private ExecutorService executor;

    /**
     * May be null when /proc/cpuinfo cannot be read or has no usable Hardware line.
     */
    private static String cpuHardware = readCpuHardware();
    /**
     * The model input size, set by initModel once native init succeeds and zero before that;
     * SegmentCallable uses it to size its fallback mask.
     */
    int width;
    int height;

    /**
     * A single-thread executor, so queued segmentations and the release run one at a time in
     * submit order.
     */
    private SegmentEngine() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static SegmentEngine getInstance() {
        if (instance == null) {
            synchronized (SegmentEngine.class) {
                if (instance == null) {
                    instance = new SegmentEngine();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the text after the first ':' of the first line containing "Hardware", with leading
     * and trailing spaces cut, so "Hardware : Foo Bar " gives "Foo Bar". Only the text up to a
     * second ':' is kept.
     */
    private static String readCpuHardware() {
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String[] values = line.split(":");
                    // A matching line with no colon ends the search with null, without looking at
                    // later lines.
                    if (values.length < 2) {
                        return null;
                    }
                    String value = values[1];
                    int start = 0;
                    int end = value.length();
                    // trim surrounding spaces
                    while (start < value.length() && value.charAt(start) == ' ') {
                        ++start;
                    }
                    while (end - 1 >= start && value.charAt(end - 1) == ' ') {
                        --end;
                    }
                    // A value made only of spaces is skipped and the scan goes on to later lines.
                    if (start != end) {
                        return value.substring(start, end);
                    }
                }
            }
        } catch (IOException exception) {
            return null;
        }
        return null;
    }

    /**
     * The array is passed by reference. GpuSegmenter waits on this future before reusing the array
     * for the next frame.
     */
    public final FutureTask submitSegment(float[] bitmap) {
        Callable callable = new SegmentCallable(this, bitmap);
        FutureTask futureTask = new FutureTask(callable);
        executor.submit(futureTask);
        return futureTask;
    }

    /**
     * Returns false if the engine directory cannot be created or a native method is missing.
     * Otherwise success depends on initEngineExt returning 0 and the test runs not throwing.
     */
    public final boolean initModel(Context context, String screenName, String modelFile, String paramsFile) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "brarilio" + File.separator + "engine";
        File file_path = new File(path);
        if (!file_path.exists() && !file_path.mkdirs()) {
            Log.e("brariLio", "please check write permission!");
            return false;
        }

        int result = -1;
        try {
            // Set before any native call, because getInputWidth and getInputHeight pass screenName
            // to native code.
            TLSegment.screenName = screenName;
            result = TLSegment.initEngine(context,  context.getAssets(), screenName, modelFile, paramsFile);
            // Overwrites the result of initEngine, so only this call's result is checked.
            result = TLSegment.initEngineExt(context, context.getAssets(), cpuHardware, path, modelFile, paramsFile);
        } catch (UnsatisfiedLinkError exception) {
            exception.printStackTrace();
            return false;
        }

        if (result == 0) {
            this.width = TLSegment.getInputWidth();
            this.height = TLSegment.getInputHeight();

            // All zeros of model size, 196608 floats for 256 x 256.
            float[] testData = new float[width * height * 3];
            int[] profilingInfo = new int[4];
            try {
                TLSegment.runSegmentData(testData, profilingInfo);
                TLSegment.runSegmentData(testData, profilingInfo);
            } catch (UnsatisfiedLinkError exception) {
                exception.printStackTrace();
                // width and height keep their new values even when a test run fails.
                result = -1;
                Log.e("brariLio", "After init.  test segment Data error. ");
            }
        }
        return result == 0;
    }

    public final void release() {
        executor.submit(new ReleaseEngineTask());
    }

}
