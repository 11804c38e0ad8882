/*
 * Plays a video in a segmentation-capable player that can swap the video's background, and offers
 * controls to toggle segmentation, pick a background, pause, seek and export. The video comes from
 * the "videopath" intent extra, or else from a bundled asset copied out. Startup runs through
 * callbacks: player creation, and each resume, call startPreview, which registers listeners and
 * prepares assets. When assets are added, startComposition installs GPU segmentation callbacks
 * that delegate to BrariLioSegment and starts preview. isRunning guards keep these paths from
 * starting twice. Playback progress drives the seek bar and time text, and export progress and
 * results go to a progress dialog and a preview screen.
 */
package com.bridatix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKPlayCompletedListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.box.OnSegmentListener;
import com.lansosdk.videoeditor.LSOSegmentPlayer;

import java.util.List;

import brarilio.segment.BrariLioSegment;

/**
 * 通过分割纹理相关的播放器
 * <p>
 * 更详细的参数设置请参考{@link LSOSegmentPlayer}
 * <p>
 * 演示: 通过播放视频生成的分割图片,替换不同的背景.
 */
public class SegmentPlayerActivity extends Activity implements View.OnClickListener {

    /**
     * The four background buttons are enabled only while segmentation is on.
     */
    Button replaceImage0, replaceImage1, replaceImage2, replaceImage3;
    Button segmentBtn;

    TextView textView;
    SeekBar seekBar;

    LSOSegmentPlayer editPlayer;
    /**
     * Starts false, matching the "segmentation on" label set in onCreate.
     */
    boolean disableSegment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzj_edit_player_layout);

        // Looked up before anything else because onResume, the seek listener and every button
        // handler call into it.
        editPlayer = findViewById(R.id.id_video_comp_composition_view);
        initView();

        String videopath = getIntent().getStringExtra("videopath");
        if (videopath == null) {
            videopath = CopyFileFromAssets.copyAssets(getApplicationContext(), "seg1.mp4");
        }
        findViewById(R.id.id_video_comp_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        replaceImage0 = findViewById(R.id.id_video_comp_replace_image0);
        replaceImage1 = findViewById(R.id.id_video_comp_replace_image1);
        replaceImage2 = findViewById(R.id.id_video_comp_replace_image2);
        replaceImage3 = findViewById(R.id.id_video_comp_replace_image3);

        segmentBtn = findViewById(R.id.id_video_comp_pause_offset);

        segmentBtn.setText("抠像已打开");
        segmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, passes it to the player, then updates the label and disables the
                // background buttons while segmentation is off, since a background has nothing to
                // replace then.
                disableSegment = !disableSegment;
                if (editPlayer != null) {
                    editPlayer.setDisableSegment(disableSegment); //设置是否关闭分割
                }
                segmentBtn.setText(disableSegment ? "抠像已关闭" : "抠像已打开");
                replaceImage0.setEnabled(!disableSegment);
                replaceImage1.setEnabled(!disableSegment);
                replaceImage2.setEnabled(!disableSegment);
                replaceImage3.setEnabled(!disableSegment);

            }
        });

        try {
            LSOAsset vCompAssetVideo1 = new LSOAsset(videopath);
            // Creation completes asynchronously. startPreview runs in the callback, and a failure
            // there shows an error dialog instead of crashing.
            editPlayer.onCreateAsync(vCompAssetVideo1, new OnCreateListener() {
                @Override
                public void onCreate() {
                    try {
                        startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DemoUtil.showDialog(SegmentPlayerActivity.this, "加载视频错误.");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LSOLayer concatBmpLayer = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming also leads to startPreview. When both this and the creation callback fire, the
        // isRunning check there prevents a second start.
        editPlayer.onResumeAsync(new OnResumeListener() {
            @Override
            public void onResume() {
                try {
                    startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    DemoUtil.showDialog(SegmentPlayerActivity.this, "加载视频错误.");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        editPlayer.onPause();
    }

    private void startPreview() throws Exception {
        if (editPlayer.isRunning()) {//防止重复start
            return;
        }

        // Listeners are registered before preparation so that no progress, completion or error
        // callback is missed once playback starts.
        setCompListeners();
        editPlayer.prepareAsync(new OnAddAssetProgressListener() {
            @Override
            public void onAddAssetCompleted(List<LSOLayer> list, boolean b) {
                try {
                    // Composition starts only after assets are added; the layer list and flag from
                    // the callback are not used.
                    startComposition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAddAssetProgress(int index, int add, int all) {

            }
        });
    }

    private LSOLayer overlayLayer = null;

    private void startExport() {
        // Repeated export taps are ignored while an export is already running.
        if (!editPlayer.isExporting()) {

            if (overlayLayer != null) {
                overlayLayer.setVisibility(false);
            }
            editPlayer.startExport();
        }
    }

    private void setCompListeners() {
        editPlayer.setOnBridaTixSDKPlayProgressListener(new OnBridaTixSDKPlayProgressListener() {
            @Override
            public void onBridaTixSDKPlayProgress(long pts, int percent) {
                // Percent values above 100 are ignored so the seek bar never gets an out-of-range
                // value.
                if (percent <= 100) {
                    seekBar.setProgress(percent);
                }
                if (textView != null) {
                    textView.setText(convertTime(pts) + " / " + convertTime(editPlayer.getDurationUs()));
                }
            }
        });

        editPlayer.setOnPlayCompletedListener(new OnBridaTixSDKPlayCompletedListener() {
            @Override
            public void onBridaTixSDKPlayCompleted() {

            }
        });

        editPlayer.setOnExportProgressListener(new OnBridaTixSDKExportProgressListener() {
            @Override
            public void onBridaTixSDKExportProgress(long pts, int progress) {
                // Updates the dialog with the latest percentage on every callback. It is released
                // when export completes or fails.
                DemoProgressDialog.showMessage(SegmentPlayerActivity.this, "exporting " + progress);
            }
        });
        editPlayer.setOnExportCompletedListener(new OnBridaTixSDKExportCompletedListener() {
            @Override
            public void onBridaTixSDKExportCompleted(String path) {
                DemoProgressDialog.releaseDialog();
                DemoUtil.startPreviewVideo(SegmentPlayerActivity.this, path);
            }
        });

        editPlayer.setOnErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int error) {
                // The error code is not shown; the dialog is closed and a generic message appears.
                DemoProgressDialog.releaseDialog();
                DemoUtil.showDialog(SegmentPlayerActivity.this, "Error, TAG is : BridaTixSDK.");
            }
        });
    }

    private float convertTime(long pts) { //转为小数点2位,秒计算.
        // pts is in microseconds and is truncated to two decimals using long arithmetic; e.g.
        // 12,345,678 * 100 / 1,000,000 = 1234, giving 12.34 seconds.
        return ((int) (pts * 100 / 1000000)) / 100f;
    }

    private void startComposition() {
        // Guards the asynchronous path as well, since the player may already be running when
        // assets finish loading.
        if (editPlayer.isRunning()) {
            return;
        }

        //设置分割回调
        editPlayer.setOnSegmentListener(new OnSegmentListener() {
            @Override
            public int onCreateOnGPU(boolean isRGBA, int width, int height) {

                //创建分割相关的上下文
                return BrariLioSegment.createTextureOnGPU(isRGBA, width, height);
            }

            @Override
            public int onSegmentOnGPU(boolean isRGBA, int srcTexture, float[] matrix, int tex_width, int tex_height) {
                //分割处理后返回纹理id, 出错时返回-1

                int ret = -1;
                try {
                    // An exception yields -1, the error value the player expects, instead of
                    // propagating into the render path.
                    ret = BrariLioSegment.segmentTextureOnGPU(isRGBA, srcTexture, matrix, tex_width, tex_height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            public void onReleaseOnGPU() {
                BrariLioSegment.releaseOnGPU();
            }

            @Override
            public int getSegmentType() {
                return 100;//返回分割的类型
            }
        });

        // Preview starts only if the player's layout is valid; otherwise the dialog reports the
        // check's result.
        if (editPlayer.isLayoutValid()) {
            editPlayer.startPreview(true);
            Log.d("Demo", "LSOVideoCompositionView running.");
        } else {
            DemoUtil.showDialog(this, "startPreview error. concatCompView.isLayoutValid():" + editPlayer.isLayoutValid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editPlayer.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (editPlayer == null) {
            return;
        }
        switch (view.getId()) {

            case R.id.id_video_comp_export:
                startExport();
                break;
            case R.id.id_video_comp_pause_resume:
                // One button toggles between start and pause based on the current playing state.
                if (!editPlayer.isPlaying()) {
                    editPlayer.start();
                } else {
                    editPlayer.pause();
                }
                break;
            case R.id.id_video_comp_replace_image0: {
                // The first background choice removes any background instead of setting one.
                editPlayer.clearBackGround();

            }
            break;
            case R.id.id_video_comp_replace_image1: {
                // Copies the asset out on each tap, then passes its file path to the player as the
                // new background.
                String path = CopyFileFromAssets.copyAssets(getApplicationContext(), "bgImage_1.png");
                editPlayer.setBackGroundBitmapPath(path); //设置背景图片

            }
            break;
            case R.id.id_video_comp_replace_image2: {
                String path = CopyFileFromAssets.copyAssets(getApplicationContext(), "bgImage_2.png");
                editPlayer.setBackGroundBitmapPath(path); //设置背景图片
            }
            break;
            case R.id.id_video_comp_replace_image3: {
                String path = CopyFileFromAssets.copyAssets(getApplicationContext(), "bgImage_3.png");
                editPlayer.setBackGroundBitmapPath(path); //设置背景图片
            }
            break;


        }
    }


    private void initView() {
        // This activity handles clicks for export, pause/resume and the four background buttons;
        // the back and segmentation buttons get their own listeners in onCreate.
        findViewById(R.id.id_video_comp_export).setOnClickListener(this);


        findViewById(R.id.id_video_comp_replace_image0).setOnClickListener(this);
        findViewById(R.id.id_video_comp_replace_image1).setOnClickListener(this);
        findViewById(R.id.id_video_comp_replace_image2).setOnClickListener(this);
        findViewById(R.id.id_video_comp_replace_image3).setOnClickListener(this);

        findViewById(R.id.id_video_comp_pause_resume).setOnClickListener(this);

        textView = findViewById(R.id.id_video_comp_composition_hint);
        seekBar = findViewById(R.id.id_video_comp_composition_seek_bar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek. Programmatic setProgress calls from the play-progress
                // listener report fromUser false, which avoids a seek feedback loop. E.g. a
                // 10,000,000 µs duration at 25 seeks to 2,500,000 µs.
                if (b) {
                    long seek = (long) (editPlayer.getDurationUs() * (i * 1.0f / 100));
                    editPlayer.seekToTimeUs(seek);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
