/*
 * Callback given the output file path when an export completes.
 */
package com.lansosdk.box;

public interface OnBridaTixSDKExportCompletedListener {
    void onBridaTixSDKExportCompleted(String dstPath);
}
