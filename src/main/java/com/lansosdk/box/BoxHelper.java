package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Size rules and small helpers of the video layer.
 */
public class BoxHelper {

    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static long abs(long value) {
        return value < 0 ? -value : value;
    }

    public static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Marks that a processing run is under way; start() sets it and the run clears it.
     */
    public static void setRunning(boolean value) {
        running.set(value);
    }

    /**
     * The encoder takes sizes whose sides are positive multiples of 4.
     */
    public static boolean isSupportSize(int width, int height) {
        return width > 0 && height > 0 && width % 4 == 0 && height % 4 == 0;
    }

    /**
     * The largest supported size inside width x height.
     */
    public static LayerSize getSupportSize(int width, int height) {
        return new LayerSize(alignLength(width), alignLength(height));
    }

    /**
     * Scales size to fit inside box, keeping its aspect ratio.
     */
    public static LayerSize fitSize(LayerSize size, LayerSize box) {
        float scale = Math.min(box.width / size.width, box.height / size.height);
        return new LayerSize(size.width * scale, size.height * scale);
    }

    /**
     * A picture side rounded to the nearest multiple of 4, at least 4.
     */
    public static int alignSize(int size) {
        return Math.max(4, (size + 2) / 4 * 4);
    }

    /**
     * A crop length cut down to a multiple of 4, so the crop stays inside the frame.
     */
    public static int alignLength(int length) {
        return length - length % 4;
    }

    /**
     * A crop origin moved back to a multiple of 4.
     */
    public static int alignOffset(int offset) {
        return offset - offset % 4;
    }

    /**
     * Bits per second for a frame of this many pixels: 4 bits a pixel, at least 512 kbit/s.
     */
    public static int getSuggestBitRate(int pixels) {
        return Math.max(pixels * 4, 512 * 1024);
    }
}
