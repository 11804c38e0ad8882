/*
 * Dispatches messages on the looper given at construction, so the extract's callbacks run on that
 * looper's thread. A bitmap message carries the Bitmap in obj, an error message carries the code
 * in arg1, and a completed message carries nothing. Messages with any other what value are
 * ignored.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the extract's messages on the looper it was given: a thumbnail, completion, or an
 * error code.
 */
final class ThumbnailHandler extends Handler {

    private final LSOThumbnailExtract extract;

    ThumbnailHandler(LSOThumbnailExtract extract, Looper looper) {
        super(looper);
        this.extract = extract;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LSOThumbnailExtract.messageBitmap:
                LSOThumbnailExtract.notifyThumbnailBitmap(extract, (Bitmap) msg.obj);
                break;
            case LSOThumbnailExtract.messageCompleted:
                LSOThumbnailExtract.notifyCompleted(extract);
                break;
            case LSOThumbnailExtract.messageError:
                extract.doOnErrorListener(msg.arg1);
                break;
            default:
                break;
        }
    }
}
