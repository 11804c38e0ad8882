package com.lansosdk.box;

/**
 * Segmentation of the frames on the GL thread: create before the first frame, segment each frame
 * (a texture id back, -1 on error), release after the last.
 */
public interface OnSegmentListener {
    int onCreateOnGPU(boolean isRGBA, int width, int height);

    int onSegmentOnGPU(boolean isRGBA, int texture, float[] matrix, int width, int height);

    void onReleaseOnGPU();

    int getSegmentType();
}
