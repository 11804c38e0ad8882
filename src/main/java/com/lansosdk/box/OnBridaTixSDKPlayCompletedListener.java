/*
 * A no-argument callback invoked when playback completes.
 */
package com.lansosdk.box;

public interface OnBridaTixSDKPlayCompletedListener {
    void onBridaTixSDKPlayCompleted();
}
