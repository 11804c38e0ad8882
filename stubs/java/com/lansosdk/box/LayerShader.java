package com.lansosdk.box;

import com.lansosdk.BridaTixAe.decoder.FrameReader;

/**
 * Stand-in for the video engine's layer shaders. The GL calls draw nothing; openOutput,
 * isOutputEnd and closeOutput open an output file for reading, tell whether its frames are all
 * read, and close it.
 */
public class LayerShader {

    public static void loadShader() {
    }

    public static void clearScreen(float red, float green, float blue, float alpha, int mode) {
    }

    public static void flushDraw() {
    }

    public static void releaseShader() {
    }

    public static long openOutput(String path) {
        return FrameReader.open(path);
    }

    public static boolean isOutputEnd(long handle) {
        return FrameReader.isEnd(handle);
    }

    public static void closeOutput(long handle) {
        FrameReader.close(handle);
    }
}
