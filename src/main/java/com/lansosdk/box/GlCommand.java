/*
 * Thin static wrappers over glClearColor and glClear; call them on a thread with a current GL
 * context.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public class GlCommand {

    public static void clearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    public static void clear(int mask) {
        GLES20.glClear(mask);
    }
}
