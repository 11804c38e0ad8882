/*
 * Runs one segmentation pass on the GPU, sharing the caller's EGL context. The input texture is
 * drawn into a model-sized offscreen surface and read back as RGBA bytes. Those bytes become RGB
 * floats, which are sent to SegmentEngine's worker. The returned mask is uploaded as an alpha
 * texture and drawn into a frame-sized output texture, whose id is returned. Surfaces, textures
 * and the framebuffer are built on the first call and kept across frames; frame-sized ones are
 * rebuilt on resize, and releaseResources frees all of them so the next call rebuilds.
 */
package brarilio.segment;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import brarilio.segment.gl.EglHelper;
import brarilio.segment.gl.GlRenderer;
import brarilio.segment.gl.RenderParams;
import brarilio.segment.gl.ShaderType;

public final class GpuSegmenter {

    /**
     * flipMatrix negates y; identityMatrix leaves coordinates unchanged.
     */
    private float[] flipMatrix, identityMatrix;

    /**
     * The size of the last frame segmented, compared on each call to detect a resize.
     */
    private int frameWidth, frameHeight;

    private GlRenderer renderer, maskRenderer;

    private EglHelper eglHelper;

    /**
     * textureIds holds the frame-sized output texture, which is also the framebuffer's color
     * attachment; maskTextureIds holds the model-sized alpha mask.
     */
    private int[] textureIds, maskTextureIds;

    private ByteBuffer pixelBuffer;

    /**
     * -1 means no framebuffer exists; releaseResources sets it back to -1.
     */
    private int framebufferId = -1;

    /**
     * drawSurface is model-sized, and while it is non-null the GL setup is in place. inputSurface
     * matches the frame size.
     */
    private EGLSurface drawSurface, inputSurface;

    private boolean prepared = false, running = false;

    private EGLContext eglContext;

    private FloatBuffer floatBuffer;

    private float offsetX = 0, offsetY = 0;

    /**
     * With the default scale of 1 the region covers the whole texture: texture coordinates run
     * from 0 to 1 and clip coordinates from -1 to 1.
     */
    private float scaleX = 1f, scaleY = 1f;

    private SegmentEngine engine;

    /**
     * A single worker thread, used only by releaseSafely when no draw surface exists.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static and shared by every instance. It is reset on first setup and on release, and grows in
     * steps of 1000 because time is measured in milliseconds.
     */
    public static  long optimizeTimeMicros = 0;

    /**
     * getInputWidth() and getInputHeight() give the model input width and height. floatBuffer holds one RGB
     * float triple per model pixel and is reused for every frame, e.g. 256 x 256 gives 196608
     * floats.
     */
    public GpuSegmenter(SegmentEngine segmentEngine) {
        this.engine = segmentEngine;

        int nWidth = TLSegment.getInputWidth();
        int nHeight = TLSegment.getInputHeight();

        float[] fm = new float[(nWidth * nHeight) * 3];

        floatBuffer = FloatBuffer.wrap(fm, 0, fm.length);

        this.identityMatrix = new float[16];

        Matrix.setIdentityM(this.identityMatrix, 0);

        this.flipMatrix = Arrays.copyOf(this.identityMatrix, this.identityMatrix.length);

        // Index 5 is the y scale of the column-major 4x4 matrix, so y maps to -y.
        this.flipMatrix[5] = -1.0F;
    }


    /**
     * Holds exactly 8 floats (32 bytes), one x,y pair for each of four corners. The position is
     * reset to 0 so the reader starts at the first corner.
     */
    private static FloatBuffer toFloatBuffer(float[] floats) {
        ByteBuffer bb = ByteBuffer.allocateDirect(8 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(floats);
        fb.position(0);
        return fb;
    }


    /**
     * Acts on the texture currently bound. It sets linear filtering and edge clamping, then
     * allocates uninitialized RGBA storage of width x height.
     */
    private static void configureTexture(int width, int height) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    /**
     * Once setup exists, releases on the calling thread. Otherwise it runs releaseResources on the
     * executor and blocks until that finishes; an interruption or failure is only printed.
     */
    public final void releaseSafely() {
        if (this.drawSurface != null) {
            this.releaseResources();
        } else {
            Future task = executor.submit(new GpuCleanupTask(this));
            try {
                task.get();
            } catch (InterruptedException| ExecutionException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Each step checks for null or an unset id, so a second call finds nothing to free. eglHelper
     * is released last, after the surfaces have been freed through it.
     */
    final void releaseResources() {
        optimizeTimeMicros = 0L;
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }

        // GL never generates texture name 0, so a positive id means a texture was created.
        if (this.textureIds != null && this.textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds = null;
        }

        if (this.framebufferId > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
            this.framebufferId = -1;
        }

        if (this.inputSurface != null) {
            this.eglHelper.releaseSurface(this.inputSurface);
            this.inputSurface = null;
        }

        if (this.maskTextureIds != null) {
            GLES20.glDeleteTextures(1, this.maskTextureIds, 0);
            this.maskTextureIds = null;
        }

        if (this.maskRenderer != null) {
            this.maskRenderer.release();
            this.maskRenderer = null;
        }

        if (this.drawSurface != null) {
            this.eglHelper.releaseSurface(this.drawSurface);
            this.drawSurface = null;
            // The pixel buffer goes with the draw surface because setup recreates both together.
            this.pixelBuffer = null;
        }

        if (this.eglHelper != null) {
            this.eglHelper.release();
            this.eglHelper = null;
        }
    }

    /**
     * Always returns 0, whatever the cleanup did.
     */
    public final int release() {
        releaseSafely();
        return 0;
    }

    /**
     * The caller must have a current EGL context in which texture is valid. If the engine's result
     * fails with an Exception cause, that cause is rethrown; otherwise -1 is returned.
     */
    public final int segment(boolean isRGBA, int texture, float[] transformMatrix, int width, int height) throws Exception {
        // Clears any pending GL error flag before this pass.
        GLES20.glGetError();
        float[] region = new float[]{0.0f, 0.0f, this.scaleX, this.scaleY};
        // The caller's context and surfaces are saved so they can be made current again at the
        // end.
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);

        // Runs on the first call or after a release. The helper shares the caller's context, so
        // the caller's texture can be sampled.
        if (this.drawSurface == null) {
            optimizeTimeMicros = 0;
            this.eglContext = context;

            this.eglHelper = new EglHelper(this.eglContext);
            this.drawSurface = this.eglHelper.createSurface(TLSegment.getInputWidth(), TLSegment.getInputHeight());
            this.eglHelper.makeCurrent(this.drawSurface);
            // isRGBA chooses the MASK shader, otherwise PLAIN, for drawing the input into the
            // model-sized surface.
            this.maskRenderer = new GlRenderer(new RenderParams(isRGBA? ShaderType.MASK: ShaderType.PLAIN));
            int nWidth = TLSegment.getInputWidth();
            int nHeight = TLSegment.getInputHeight();

            int n = nWidth * nHeight;
            // 4 bytes per pixel, so 256 x 256 gives 262144 bytes.
            byte[] buffer = new byte[n << 2];
            this.pixelBuffer = ByteBuffer.wrap(buffer);

            this.inputSurface = this.eglHelper.createSurface(width, height);
            this.eglHelper.makeCurrent(this.inputSurface);
            this.renderer = new GlRenderer(new RenderParams(ShaderType.PLAIN));
            this.textureIds = new int[1];
            GLES20.glGenTextures(1, this.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            configureTexture(width, height);
            if (this.framebufferId < 0) {
                int[] frameBuffer = new int[1];
                GLES20.glGenFramebuffers(1, frameBuffer, 0);
                this.framebufferId = frameBuffer[0];
            }
        } else if (this.frameWidth != width || this.frameHeight != height) {
            this.eglHelper.releaseSurface(this.inputSurface);
            this.inputSurface = this.eglHelper.createSurface(width, height);
            this.eglHelper.makeCurrent(this.inputSurface);
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            GLES20.glGenTextures(1, this.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            configureTexture(width, height);
        }

        // Stored after any rebuild so the next call compares against this frame.
        this.frameWidth = width;
        this.frameHeight = height;

        // The first timed span covers the input draw, the readback and the float conversion.
        long time = System.currentTimeMillis();
        this.eglHelper.makeCurrent(this.drawSurface);
        float texLeft = region[0];
        float texRight = region[0] + region[2];
        float texTop = region[1];
        float texBottom = region[1] + region[3];
        // texture coordinates with a flipped vertical axis
        float[] src = new float[8];
        src[0] = texLeft;
        // With the default region texBottom becomes 0 and texTop becomes 1, giving src = {0,0,
        // 1,0, 0,1, 1,1}.
        texBottom = 1.0F - texBottom;
        src[1] = texBottom;
        src[2] = texRight;
        src[3] = texBottom;
        src[4] = texLeft;
        texTop = 1.0F - texTop;
        src[5] = texTop;
        src[6] = texRight;
        src[7] = texTop;

        // Native per-frame preparation, run before the input is drawn.
        TLSegment.prepareFrame();

        // Draws the caller's texture into the model-sized draw surface, using flipMatrix and the
        // caller's transform, ready for readback.
        this.maskRenderer.render(this.flipMatrix, texture, transformMatrix, toFloatBuffer(src));

        this.pixelBuffer.rewind();
        // Reads back a model-sized area, so pixelBuffer must hold getInputWidth() * getInputHeight() * 4 bytes.
        GLES20.glReadPixels(0, 0, TLSegment.getInputWidth(), TLSegment.getInputHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
        // The float array is reused for every frame, so it is rewound before being overwritten.
        this.floatBuffer.rewind();
        this.pixelBuffer.position(0);

        // RGBA bytes to RGB floats
        byte[] pixels = this.pixelBuffer.array();
        float[] values = this.floatBuffer.array();
        int byteIndex = 0;

        int floatIndex;
        // Alpha is dropped: bytes 4i to 4i+2 fill floats 3i to 3i+2, and & 255 makes them
        // unsigned, so byte -1 becomes 255.0. There is one pass per model pixel, which uses up
        // pixelBuffer exactly.
        for(floatIndex = 0; floatIndex < values.length; floatIndex += 3) {
            values[floatIndex] = pixels[byteIndex] & 255;
            values[floatIndex + 1] = pixels[byteIndex + 1] & 255;
            values[floatIndex + 2] = pixels[byteIndex + 2] & 255;
            byteIndex += 4;
        }

        // Elapsed milliseconds become microseconds, so 4 ms adds 4000.
        optimizeTimeMicros += (System.currentTimeMillis() - time) * 1000L;

        Object segmentResult;
        try {
            // Blocks until SegmentEngine's single worker thread has segmented this frame.
            segmentResult = this.engine.submitSegment(values).get();
        } catch (InterruptedException | ExecutionException exception) {
            // An InterruptedException has no cause, so it takes the else branch and returns -1. An
            // ExecutionException carrying an Exception rethrows that Exception.
            Throwable throwable = exception.getCause();
            if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                exception.printStackTrace();
                return -1;
            }
        }

        // One int per model pixel.
        int[] ints = ((SegmentResult)segmentResult).getSegmentData();

        byte[] maskBytes = new byte[ints.length];

        int k;
        for(k = 0; k < ints.length; ++k) {
            // Keeps the low 8 bits of each value, so 255 stays 0xFF and 256 becomes 0. The array
            // must cover getInputWidth() * getInputHeight() bytes for the upload.
            maskBytes[k] = (byte) ints[k];
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(maskBytes);

        // The second timed span covers the mask upload and the draw into the output texture.
        long segmentationTime = System.currentTimeMillis();
        // The mask and output textures are used in the input surface's context.
        this.eglHelper.makeCurrent(this.inputSurface);
        int[] maskIds = this.maskTextureIds;

        // The first frame allocates the mask with glTexImage2D. Later frames overwrite it in place
        // with glTexSubImage2D, since the model size stays fixed.
        if (maskIds == null) {
            this.maskTextureIds = new int[1];
            GLES20.glGenTextures(1, this.maskTextureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTextureIds[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, TLSegment.getInputWidth(), TLSegment.getInputHeight(), 0,
                    GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskIds[0]);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, TLSegment.getInputWidth(), TLSegment.getInputHeight(),
                    GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        }

        int maskTextureId = this.maskTextureIds[0];


        // Draws into the output texture through the framebuffer, clearing it first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureIds[0], 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Maps 0..1 to clip space with 2x - 1. The default region gives left -1, right 1, top -1
        // and bottom 1, a quad filling the viewport.
        float left = region[0] * 2.0F + -1.0F;
        float right = (region[0] + region[2]) * 2.0F + -1.0F;
        float bottom = (region[1] + region[3]) * 2.0F + -1.0F;
        float top = region[1] * 2.0F + -1.0F;
        src = new float[]{left, top, right, top, left, bottom, right, bottom};
        // Passes the frame size to the native side before the mask is drawn.
        TLSegment.setFrameSize(width, height);
        this.renderer.draw(this.flipMatrix, maskTextureId, this.identityMatrix, toFloatBuffer(src));
        // Unbinding returns drawing to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        long now = System.currentTimeMillis();
        optimizeTimeMicros += (now - segmentationTime) * 1000L;
        // Puts back the caller's EGL state saved at the start, so the caller's own rendering
        // continues unchanged.
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        return this.textureIds[0];
    }
}
