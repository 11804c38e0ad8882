package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a processing run's progress and completion to its listeners on the main thread.
 */
public abstract class LSOSegmentProcessFeedBack {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBridaTixSDKExportProgressListener progressListener;
    private OnBridaTixSDKExportCompletedListener completedListener;

    public void setOnBridaTixSDKExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        progressListener = listener;
    }

    public void setOnBridaTixSDKExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        completedListener = listener;
    }

    protected void onFrameMessage(long pts, int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onBridaTixSDKExportProgress(pts, percent);
                }
            }
        });
    }

    protected void onCompletedMessage(String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (completedListener != null) {
                    completedListener.onBridaTixSDKExportCompleted(path);
                }
            }
        });
    }

    public abstract void release();
}
