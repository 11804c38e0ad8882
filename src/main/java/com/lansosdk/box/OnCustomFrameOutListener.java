package com.lansosdk.box;

/**
 * Set on a video option to have its frames handed out in a custom form; no part of this app hands
 * frames out yet.
 */
public interface OnCustomFrameOutListener {
}
