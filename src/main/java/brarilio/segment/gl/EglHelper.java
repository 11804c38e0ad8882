/*
 * Creates an OpenGL ES 2 context on the default EGL display, optionally sharing objects with a
 * caller's context, and makes off-screen pbuffer surfaces for it. The constructor initialises the
 * display, picks one RGBA8888 pbuffer-capable config and creates the context. createSurface and
 * makeCurrent then reuse that config and context, so surfaces must be made current through the
 * same helper. release unbinds the context from the calling thread if it is current there,
 * destroys it and clears the fields, so the helper cannot be used again.
 */
package brarilio.segment.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * An EGL context that shares the caller's context, with pbuffer surfaces to draw into.
 */
public class EglHelper {

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    public EglHelper(EGLContext sharedContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes into index 0 and the minor into index 1 of the same array.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; if none matches, configs[0] stays null.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        // A failure is only logged, so the field may hold EGL_NO_CONTEXT afterwards.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            Log.e("EglHelper", "eglCreateContext failed: " + EGL14.eglGetError());
        }
    }

    public EGLSurface createSurface(int width, int height) {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        return EGL14.eglCreatePbufferSurface(display, config, attributes, 0);
    }

    public void makeCurrent(EGLSurface surface) {
        // The one surface serves as both draw and read target.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            Log.e("EglHelper", "eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        // The context is unbound first only when it is current on this thread.
        if (context.equals(EGL14.eglGetCurrentContext())) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
        EGL14.eglDestroyContext(display, context);
        display = null;
        context = null;
    }
}
