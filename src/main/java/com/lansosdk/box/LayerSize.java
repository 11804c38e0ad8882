/*
 * A mutable width and height pair held as floats.
 */
package com.lansosdk.box;

public class LayerSize {
    public float width;
    public float height;

    public LayerSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
