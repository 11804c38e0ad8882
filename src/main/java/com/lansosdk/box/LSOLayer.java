package com.lansosdk.box;

/**
 * One asset as a layer of the composition.
 */
public class LSOLayer {

    private final LSOAsset asset;
    private boolean visible = true;

    public LSOLayer(LSOAsset asset) {
        this.asset = asset;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }
}
