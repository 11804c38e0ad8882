/*
 * Receives each extracted thumbnail bitmap, then a completion call with a flag.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface OnBridaTixSDKThumbnailBitmapListener {
    void onThumbnailBitmap(Bitmap bitmap);

    void onCompleted(boolean finished);
}
