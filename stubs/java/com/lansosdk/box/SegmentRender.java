package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Stand-in for the video engine's segmenting video layer (a decoder and GL renderer). It draws
 * nothing: it steps through the input's frame times by its frame rate up to its duration, and
 * hands each drawn frame to the OnSegmentListener (create on prepare, segment on draw, release
 * on release).
 */
public class SegmentRender {

    private final long durationUs;
    private final long frameIntervalUs;
    private long nextPtsUs = 0;
    private long decodePtsUs = -1;
    private int width, height;
    private int texture;
    private final float[] matrix = new float[16];
    private OnSegmentListener segmentListener;

    public SegmentRender(VideoMediaInfo info) {
        durationUs = info.getDurationUs();
        frameIntervalUs = info.vFrameRate > 0 ? info.getFrameIntervalUs() : 40000;
        Matrix.setIdentityM(matrix, 0);
    }

    public void setupSize(int compWidth, int compHeight, int layerWidth, int layerHeight) {
        width = layerWidth;
        height = layerHeight;
    }

    public void setScaledValue(int scaledWidth, int scaledHeight) {
        width = scaledWidth;
        height = scaledHeight;
    }

    public void setOnSegmentListener(OnSegmentListener listener) {
        segmentListener = listener;
    }

    public void prepareLayer() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        if (segmentListener != null) {
            segmentListener.onCreateOnGPU(false, width, height);
        }
    }

    public boolean isEnd() {
        return nextPtsUs >= durationUs;
    }

    /**
     * Moves to the next frame; false when there is none left.
     */
    public boolean decodeFrame(boolean first) {
        if (isEnd()) {
            return false;
        }
        decodePtsUs = nextPtsUs;
        nextPtsUs += frameIntervalUs;
        return true;
    }

    /**
     * The time of the current frame, -1 before the first.
     */
    public long getDecodePtsUs() {
        return decodePtsUs;
    }

    /**
     * The next frame decoded is the one at or after timeUs.
     */
    public void seekToUs(long timeUs) {
        long frames = (Math.max(0, timeUs) + frameIntervalUs - 1) / frameIntervalUs;
        nextPtsUs = frames * frameIntervalUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getFrameIntervalUs() {
        return frameIntervalUs;
    }

    public void prepareDraw() {
    }

    public void draw() {
        if (segmentListener != null) {
            segmentListener.onSegmentOnGPU(false, texture, matrix, width, height);
        }
    }

    public void releaseLayer() {
        if (segmentListener != null) {
            segmentListener.onReleaseOnGPU();
        }
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
