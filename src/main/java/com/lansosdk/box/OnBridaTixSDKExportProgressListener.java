/*
 * Callback given the pts and percent while an export runs.
 */
package com.lansosdk.box;

public interface OnBridaTixSDKExportProgressListener {
    void onBridaTixSDKExportProgress(long pts, int percent);
}
