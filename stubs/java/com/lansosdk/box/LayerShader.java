package com.lansosdk.box;

import com.lansosdk.BridaTixAe.decoder.FrameReader;

/**
 * Stand-in for the video engine's layer shaders. The GL calls draw nothing; fox1, fox4 and fox3
 * open an output file for reading, tell whether its frames are all read, and close it.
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

    public static long fox1(String path) {
        return FrameReader.open(path);
    }

    public static boolean fox4(long handle) {
        return FrameReader.isEnd(handle);
    }

    public static void fox3(long handle) {
        FrameReader.close(handle);
    }
}
