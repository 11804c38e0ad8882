/*
 * Base class for a processing run's feedback. Subclasses call onFrameMessage, onCompletedMessage
 * and onErrorMessage from any thread. Each call posts a task to the main looper, and that task
 * calls the matching listener. The listener field is read when the task runs, not when the message
 * is sent, so one set or cleared in between decides who hears it. A null listener drops the
 * message. Subclasses supply release.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a processing run's progress, completion and failure to its listeners on the main thread.
 */
public abstract class LSOSegmentProcessFeedBack {

    /**
     * Bound to the main looper, so callbacks run on the UI thread in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBridaTixSDKExportProgressListener progressListener;
    private OnBridaTixSDKExportCompletedListener completedListener;
    private OnBridaTixSDKErrorListener errorListener;

    public void setOnBridaTixSDKExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        progressListener = listener;
    }

    public void setOnBridaTixSDKExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener) {
        errorListener = listener;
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

    protected void onErrorMessage(int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onBridaTixSDKError(error);
                }
            }
        });
    }

    public abstract void release();
}
