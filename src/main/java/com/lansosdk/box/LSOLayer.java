package com.lansosdk.box;

/**
 * One asset as a layer of the composition.
 */
public class LSOLayer {

    private boolean visible = true;

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }
}
