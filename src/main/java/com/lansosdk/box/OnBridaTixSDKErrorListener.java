/*
 * Callback that receives an integer error code from the SDK.
 */
package com.lansosdk.box;

public interface OnBridaTixSDKErrorListener {
    void onBridaTixSDKError(int error);
}
