/*
 * Runs a segmentation export on one video and shows the result on screen. onCreate takes the
 * source path from the intent or from a copied asset, then wires the back, process and preview
 * buttons. startProcess builds an LSOSegmentVideoProcess, sets a background image and listeners,
 * and starts it, and the segmentation callbacks pass each GPU frame to BrariLioSegment. The
 * segmentProcess field serves as the busy flag: completion, error or a failed prepare clear it,
 * and onDestroy cancels a run still in progress.
 */
package com.bridatix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansosdk.box.LSOSegmentVideoProcess;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnSegmentListener;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import brarilio.segment.BrariLioSegment;

public class SegmentProcessActivity extends Activity {
    private String videoPath;
    private TextView tvHint;
    private String resultPath;
    private LSOSegmentVideoProcess segmentProcess;

    private long startTime ;
    private Button btnPreview;
    private long willOptimizeTimeUs=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_process_layout);

        // The intent extra "videopath" selects the source; when it is absent, the bundled seg1.mp4
        // is copied out of assets and used instead.
        videoPath = getIntent().getStringExtra("videopath");

        if(videoPath==null){
            videoPath= CopyFileFromAssets.copyAssets(getApplicationContext(), "seg1.mp4");
        }
         tvHint=findViewById(R.id.id_video_process_hint);
        findViewById(R.id.id_video_process_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SegmentProcessActivity.this.finish();
            }
        });
        findViewById(R.id.id_video_process_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                startProcess();
            }
        });
        btnPreview=findViewById(R.id.id_video_process_preview);
        // Only the completion listener enables this button, so preview cannot be tapped before
        // resultPath holds an output.
        btnPreview.setEnabled(false);
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                startPreview();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // A run still going is cancelled, so it reports nothing to this finished screen.
        if(segmentProcess!=null){
            segmentProcess.cancelConvert();
        }
    }

    private void startPreview(){
        // The existence check keeps preview from opening a path whose file is missing.
        if(LanSongFileUtil.fileExist(resultPath)){
            DemoUtil.startPreviewVideo(SegmentProcessActivity.this, resultPath);
        }
    }

    private void startProcess(){
        // A non-null segmentProcess means a run is going, so repeated taps are ignored.
        if(segmentProcess!=null){
            return;
        }
        startTime = System.currentTimeMillis();
        segmentProcess =new LSOSegmentVideoProcess(videoPath);

        if(segmentProcess.prepare()){

            String overDrawPngPath = CopyFileFromAssets.copyAssets(getApplicationContext(), "bgImage_1.png");

            segmentProcess.setBackGroundBitmapPath(overDrawPngPath);

            segmentProcess.setOnBridaTixSDKExportCompletedListener(new OnBridaTixSDKExportCompletedListener() {
                @Override
                public void onBridaTixSDKExportCompleted(String dstPath) {
                    DemoProgressDialog.releaseDialog();
                    // Stored for startPreview, which reads it when the preview button is tapped.
                    resultPath=dstPath;

                    //结束
                    String hint="视频时长:" + (segmentProcess.getDurationUs() / 1000000.0f) + " 秒";
                    hint+="\n";

                    //消耗时间.
                    long usedTimeUs = (System.currentTimeMillis() - startTime) * 1000;


                    hint+= ( "抠像耗时: " + usedTimeUs / 1000000.0f + " 秒");

                    hint+="\n";

                    //还可以节省的时间
                    willOptimizeTimeUs = (usedTimeUs / 3 + willOptimizeTimeUs);
                    hint+= ( "还可以节省: " +willOptimizeTimeUs / 1000000.0f + " 秒" );

                    hint+="\n";
                    tvHint.setText(hint);
                    btnPreview.setEnabled(true);

                    // Clearing the field marks the run as done, so the next tap on the process
                    // button starts a new run.
                    segmentProcess=null;
                }
            });

            segmentProcess.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
                @Override
                public void onBridaTixSDKError(int error) {
                    DemoProgressDialog.releaseDialog();
                    // Errors also clear the field, which frees the process button for another
                    // attempt.
                    segmentProcess=null;
                    DemoUtil.showDialog(SegmentProcessActivity.this, "暂时不支持当前视频, 请重新选择其他视频");
                }
            });

            segmentProcess.setOnBridaTixSDKExportProgressListener(new OnBridaTixSDKExportProgressListener() {
                @Override
                public void onBridaTixSDKExportProgress(long pts, int percent) {
                    DemoProgressDialog.showPercent(SegmentProcessActivity.this, percent);

                    Log.e("BridaTixSDKLSDelete", "------- pts : "+pts+" percent is "+percent);
                }
            });

            segmentProcess.setOnSegmentListener(new OnSegmentListener() {
                @Override
                public int onCreateOnGPU(boolean isRGBA, int w, int h) {
                    return BrariLioSegment.createTextureOnGPU(isRGBA, w, h);
                }

                @Override
                public int onSegmentOnGPU(boolean isRGBA, int textureID, float[] matrix, int w, int h) {
                    try {
                        return  BrariLioSegment.segmentTextureOnGPU(isRGBA, textureID, matrix, w, h);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any exception from segmentation is printed, and -1 is returned to the SDK in
                    // place of a result.
                    return -1;
                }

                @Override
                public void onReleaseOnGPU() {
                    // This overwrites the field with BrariLioSegment's figure instead of adding to
                    // it, and it is read before releaseOnGPU is called.
                    willOptimizeTimeUs=BrariLioSegment.getOptimizeTime();
                    BrariLioSegment.releaseOnGPU();
                }

                @Override
                public int getSegmentType() {
                    return 100;
                }
            });

            segmentProcess.start();
            // The dialog opens at 0 percent right after start; progress callbacks then update it,
            // and completion or error releases it.
            DemoProgressDialog.showPercent(SegmentProcessActivity.this, 0);
        }else{
            // When prepare fails, the object is dropped at once, so the busy guard does not block
            // a retry on the next tap.
            segmentProcess=null;
            DemoUtil.showDialog(SegmentProcessActivity.this, "暂时不支持当前视频, 请重新选择其他视频");
        }
    }
}
