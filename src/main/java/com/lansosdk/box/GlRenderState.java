package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.GLES30;

/**
 * GL state of the drawing surface.
 */
public class GlRenderState {

    public static void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Draws into GL_COLOR_ATTACHMENT0 of the bound framebuffer.
     */
    public static void bindColorAttachment() {
        GLES30.glDrawBuffers(1, new int[]{GLES30.GL_COLOR_ATTACHMENT0}, 0);
    }
}
