package com.lansosdk.box;

/**
 * Set on a video option to have its frames handed out; no part of this app hands frames out yet.
 */
public interface OnBridaTixSDKFrameOutListener {
}
