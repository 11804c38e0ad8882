package com.lansosdk.box;

/**
 * How a layer is scaled into the composition.
 */
public enum LSOScaleType {
    CROP_FILL_COMPOSITION
}
