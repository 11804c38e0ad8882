package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the extract's messages on the looper it was given: 2 a thumbnail, 3 completion,
 * 4 an error code.
 */
final class ThumbnailHandler extends Handler {

    private final LSOThumbnailExtract extract;

    ThumbnailHandler(LSOThumbnailExtract extract, LSOThumbnailExtract owner, Looper looper) {
        super(looper);
        this.extract = extract;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                LSOThumbnailExtract.notifyThumbnailBitmap(extract, (Bitmap) msg.obj);
                break;
            case 3:
                LSOThumbnailExtract.notifyCompleted(extract);
                break;
            case 4:
                extract.doOnErrorListener(msg.arg1);
                break;
            default:
                break;
        }
    }
}
