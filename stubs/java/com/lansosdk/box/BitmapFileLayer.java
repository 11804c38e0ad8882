package com.lansosdk.box;

/**
 * Stand-in for the video engine's image layer: it holds the decoded background and draws
 * nothing.
 */
public class BitmapFileLayer {

    private final BitmapFileSource source;

    public BitmapFileLayer(BitmapFileSource source, int layerType) {
        this.source = source;
    }

    public void setupSize(int compWidth, int compHeight, int layerWidth, int layerHeight) {
    }

    public void prepareLayer() {
    }

    public void setScaleType(LSOScaleType scaleType) {
    }

    public void prepareDraw() {
    }

    public void draw() {
    }

    public void releaseLayer() {
        if (source.bitmap != null) {
            source.bitmap.recycle();
        }
    }
}
