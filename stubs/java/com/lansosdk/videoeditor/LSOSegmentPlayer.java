package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOSegmentVideoProcess;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKPlayCompletedListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.box.OnSegmentListener;
import com.lansosdk.box.SegmentRender;
import com.lansosdk.box.VideoMediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the video engine's segmenting player view (a decoder and GL renderer). It decodes
 * and draws no video: the view shows the background image, or black without one. Playing steps
 * through the video's frame times on its own thread, paced by the frame rate, through
 * SegmentRender, which hands each frame to the segment listener unless segmentation is off.
 * Progress and completion reach the listeners on the main thread. Export goes through
 * LSOSegmentVideoProcess with the same background and segment listener.
 */
public class LSOSegmentPlayer extends View {

    private static final int ERROR_NOT_VIDEO = 1209;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waitingForLayout = new ArrayList<>();
    private final Object lock = new Object();

    private LSOAsset asset;
    private VideoMediaInfo mediaInfo;
    private Thread playThread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean disableSegment;
    private volatile long seekRequestUs = -1;
    private volatile LSOSegmentVideoProcess exportProcess;
    private String backgroundPath;
    private Bitmap background;

    private OnSegmentListener segmentListener;
    private OnBridaTixSDKPlayProgressListener playProgressListener;
    private OnBridaTixSDKPlayCompletedListener playCompletedListener;
    private OnBridaTixSDKExportProgressListener exportProgressListener;
    private OnBridaTixSDKExportCompletedListener exportCompletedListener;
    private OnBridaTixSDKErrorListener errorListener;

    public LSOSegmentPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreateAsync(LSOAsset asset, OnCreateListener listener) {
        this.asset = asset;
        runWhenLaidOut(listener::onCreate);
    }

    public void onResumeAsync(OnResumeListener listener) {
        runWhenLaidOut(listener::onResume);
    }

    private void runWhenLaidOut(Runnable task) {
        if (isLayoutValid()) {
            mainHandler.post(task);
        } else {
            waitingForLayout.add(task);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isLayoutValid()) {
            for (Runnable task : waitingForLayout) {
                mainHandler.post(task);
            }
            waitingForLayout.clear();
        }
    }

    public boolean isLayoutValid() {
        return getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Reads the asset's media info; the asset's layer reaches the listener, or a file that is
     * not a video the error listener.
     */
    public void prepareAsync(OnAddAssetProgressListener listener) {
        VideoMediaInfo info = new VideoMediaInfo(asset.getPath());
        if (!info.prepare() || !info.hasVideo()) {
            mainHandler.post(() -> {
                if (errorListener != null) {
                    errorListener.onBridaTixSDKError(ERROR_NOT_VIDEO);
                }
            });
            return;
        }
        mediaInfo = info;
        List<LSOLayer> layers = Collections.singletonList(new LSOLayer());
        mainHandler.post(() -> {
            listener.onAddAssetProgress(0, 1, 1);
            listener.onAddAssetCompleted(layers, true);
        });
    }

    /**
     * Starts playing; with loop the video starts over after each completion.
     */
    public void startPreview(boolean loop) {
        if (running || mediaInfo == null) {
            return;
        }
        running = true;
        paused = false;
        SegmentRender render = new SegmentRender(mediaInfo);
        render.setupSize(getWidth(), getHeight(), mediaInfo.getWidth(), mediaInfo.getHeight());
        render.setOnSegmentListener(segmentListener);
        playThread = new Thread(() -> play(render, loop), "LSOSegmentPlayer");
        playThread.start();
    }

    private void play(SegmentRender render, boolean loop) {
        render.prepareLayer();
        long durationUs = render.getDurationUs();
        while (running) {
            synchronized (lock) {
                while (running && paused && seekRequestUs < 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            }
            if (!running) {
                break;
            }
            long seekUs = seekRequestUs;
            if (seekUs >= 0) {
                seekRequestUs = -1;
                render.seekToUs(seekUs);
            }
            if (!render.decodeFrame(false)) {
                mainHandler.post(() -> {
                    if (playCompletedListener != null) {
                        playCompletedListener.onBridaTixSDKPlayCompleted();
                    }
                });
                if (!loop) {
                    break;
                }
                render.seekToUs(0);
                continue;
            }
            if (!disableSegment) {
                render.draw();
            }
            long pts = render.getDecodePtsUs();
            int percent = (int) (pts * 100 / durationUs);
            mainHandler.post(() -> {
                if (playProgressListener != null) {
                    playProgressListener.onBridaTixSDKPlayProgress(pts, percent);
                }
            });
            try {
                Thread.sleep(render.getFrameIntervalUs() / 1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        render.releaseLayer();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void start() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void seekToTimeUs(long timeUs) {
        synchronized (lock) {
            seekRequestUs = timeUs;
            lock.notifyAll();
        }
    }

    public long getDurationUs() {
        return mediaInfo != null ? mediaInfo.getDurationUs() : 0;
    }

    public void setDisableSegment(boolean disable) {
        disableSegment = disable;
    }

    public void setBackGroundBitmapPath(String path) {
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap != null) {
            backgroundPath = path;
            background = bitmap;
            invalidate();
        }
    }

    public void clearBackGround() {
        backgroundPath = null;
        background = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    public boolean isExporting() {
        return exportProcess != null;
    }

    /**
     * Pauses playing and exports the video with the current background and segment listener.
     */
    public void startExport() {
        if (exportProcess != null || asset == null) {
            return;
        }
        pause();
        LSOSegmentVideoProcess process = new LSOSegmentVideoProcess(asset.getPath());
        if (!process.prepare()) {
            if (errorListener != null) {
                errorListener.onBridaTixSDKError(ERROR_NOT_VIDEO);
            }
            return;
        }
        process.setBackGroundBitmapPath(backgroundPath);
        process.setOnSegmentListener(segmentListener);
        process.setOnBridaTixSDKExportProgressListener((pts, percent) -> {
            if (exportProgressListener != null) {
                exportProgressListener.onBridaTixSDKExportProgress(pts, percent);
            }
        });
        process.setOnBridaTixSDKExportCompletedListener(path -> {
            exportProcess = null;
            if (exportCompletedListener != null) {
                exportCompletedListener.onBridaTixSDKExportCompleted(path);
            }
        });
        process.setOnBridaTixSDKErrorListener(error -> {
            exportProcess = null;
            if (errorListener != null) {
                errorListener.onBridaTixSDKError(error);
            }
        });
        exportProcess = process;
        process.start();
    }

    public void onPause() {
        stopPlaying();
    }

    public void onDestroy() {
        stopPlaying();
        LSOSegmentVideoProcess process = exportProcess;
        if (process != null) {
            process.cancelConvert();
            exportProcess = null;
        }
    }

    private void stopPlaying() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        Thread thread = playThread;
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
    }

    public void setOnSegmentListener(OnSegmentListener listener) {
        segmentListener = listener;
    }

    public void setOnBridaTixSDKPlayProgressListener(OnBridaTixSDKPlayProgressListener listener) {
        playProgressListener = listener;
    }

    public void setOnPlayCompletedListener(OnBridaTixSDKPlayCompletedListener listener) {
        playCompletedListener = listener;
    }

    public void setOnExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        exportProgressListener = listener;
    }

    public void setOnExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        exportCompletedListener = listener;
    }

    public void setOnErrorListener(OnBridaTixSDKErrorListener listener) {
        errorListener = listener;
    }
}
