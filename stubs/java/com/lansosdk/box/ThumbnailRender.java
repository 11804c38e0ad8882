package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stand-in for the video engine's thumbnail renderer. Its surface takes the decoder's output;
 * drawing a frame makes a bitmap of the thumbnail size (no picture is copied into it) and sends
 * it through the extract.
 */
final class ThumbnailRender {

    final Surface surface;
    private final SurfaceTexture surfaceTexture;
    private final LSOThumbnailExtract extract;
    private final int width, height;

    ThumbnailRender(LSOThumbnailExtract extract, int width, int height, int rotateAngle) {
        this.extract = extract;
        this.width = width;
        this.height = height;
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = new Surface(surfaceTexture);
    }

    boolean awaitNewImage() {
        return true;
    }

    void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    void drawImage(long presentationTimeUs) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        extract.extractedCount++;
        extract.lastBitmap = bitmap;
        extract.sendBitmap(bitmap, presentationTimeUs);
    }

    void release() {
        surface.release();
        surfaceTexture.release();
    }
}
