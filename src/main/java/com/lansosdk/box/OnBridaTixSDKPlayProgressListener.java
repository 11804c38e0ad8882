/*
 * Callback given the pts and percent while playback runs.
 */
package com.lansosdk.box;

public interface OnBridaTixSDKPlayProgressListener {
    void onBridaTixSDKPlayProgress(long pts, int percent);
}
