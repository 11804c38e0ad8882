/*
 * Re-encodes an input video on its own worker thread into a temporary MP4 at a supported output
 * size, then lets callers read frames back from that file. prepare() must run first, because it
 * fills sourceInfo, the output size and the frame interval that run() reads. start() launches
 * run(), which sets up the encoder and EGL and decodes frames through SegmentRender. It draws an
 * optional background image under each frame and encodes at most one frame per 60 ms of source
 * time. When the loop ends without cancellation, the input's audio is merged in when possible and
 * onCompletedMessage reports the file; getFrameAtTimeUs then reads that file through a native
 * handle that stays open until release(). running, finished, outputPath and lastDecodePtsUs are
 * shared between the worker thread and callers.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对输入的视频文件进行处理,这个处理的过程是一个异步过程;
 * 
 * 当处理完成后,可以调用getFrameAtTimeUs()方法,获取某一帧图片.
 */
public class LSOSegmentVideoProcess extends LSOSegmentProcessFeedBack implements Runnable {
    private final Object lock = new Object();//同步锁.
    /**
     * Set true with a notify each time signalFinished runs: after encoder setup succeeds or fails,
     * and again when run ends on any path.
     */
    private volatile boolean done = false;
    /**
     * Holds the result of encoder.prepare; the finally block of run resets it to false.
     */
    private boolean succeeded = false;
  
    private SegmentEncoder encoder;
    /**
     * True from the end of encoder and EGL setup until the loop ends or cancelConvert clears it.
     * The loop polls it once per iteration, so clearing it stops work after the current frame.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set only after an uncancelled run has finished encoding, and cleared by start().
     * getFrameAtTimeUs and isConvertFinish both require it.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);//是否已经处理完成.
    private SegmentRender segmentRender;
    private VideoMediaInfo mediaInfo;
    private OnSegmentListener segmentListener;

    private String inputPath;
    private String outputPath;
    
    private String backgroundPath;
    private VideoMediaInfo sourceInfo;//输入视频的信息,可以知道宽高等信息,使用输入视频的宽高;
    private int outputWidth;
    private int outputHeight;
    /**
     * -1 until the first non-negative decode pts arrives; getFrameAtTimeUs clamps requested times
     * to this value.
     */
    private long lastDecodePtsUs = -1;
    
   
    /**
     * 40 ms default, kept when the source reports no frame rate; it scales the match tolerance in
     * getFrameAtTimeUs.
     */
    private long frameIntervalUs=40000;
    
    private long durationUs=0;//输入视频的时长.
   
    /**
     * Opened lazily by getFrameAtTimeUs on the finished output; 0 means not open. release() closes
     * it and resets it to 0 so the next read reopens it.
     */
    private long nativeHandle=0;
    
    private BitmapFileLayer backgroundLayer=null;


    public LSOSegmentVideoProcess(String path) {
        this.inputPath = path;
    }

    private void signalFinished() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

    /**
     * 取消当前的操作,当Ae1程序正在处理时,可以调用这个来停止;
     */
    public void cancelConvert() {
        running.set(false);
    }
    
    
    /**
     * 获取输入视频的总时长
     * @return US 微秒
     */
    public long getDurationUs(){
    	return durationUs;
    }
    

    
    /**
     * 获取指定时间的一帧画面, 来源于已经处理过的输出视频;
     * 
     * 注意:
     * 需要处理完成后才能执行;否则队会返回false
     * @param bytes
     * @param timeUs
     * @return
     */
    public boolean getFrameAtTimeUs(byte[] bytes,long timeUs){
    	// Synchronized so that concurrent readers never share the native handle mid-read. The
    	// clamp below keeps timeUs within [0, lastDecodePtsUs]: asking for 9 s on a clip whose
    	// last pts is 8.96 s reads 8.96 s.
    	synchronized (this) {
    		
    		if(timeUs >=lastDecodePtsUs ){ 
    			timeUs=lastDecodePtsUs;
    		}
    		
    		// Checked after the upper clamp, so when lastDecodePtsUs is still -1 the time becomes
    		// -1 and then 0.
    		if(timeUs<0){
    			timeUs=0;
    		}
    		
    		if (finished.get() && outputPath != null) {
    			if(nativeHandle==0){
    				nativeHandle=LayerShader.openOutput(outputPath);
				}
				// The first read is given timeUs. The next reads pass -1 instead, at most 15 of
				// them while isOutputEnd returns false, and they stop early once pts is within 40 ms of
				// the target.
				long pts=com.lansosdk.BridaTixAe.decoder.FrameReader.readFrame(nativeHandle, timeUs, bytes);
				int count=0;
				while(  LayerShader.isOutputEnd(nativeHandle) == false&& count<15 ){
					pts=com.lansosdk.BridaTixAe.decoder.FrameReader.readFrame(nativeHandle, -1 ,bytes);
					count++;
					
					if( pts>=0 && BoxHelper.abs(pts-timeUs) <40000){
						break;
					}
				}

				// Success means the last pts read lies within 2.3 frame intervals of the target.
				// At 40000 us the bound is 92000 us, so a frame 80 ms off returns true and one 100
				// ms off returns false, though bytes was filled either way.
				return ( BoxHelper.abs(pts-timeUs)<(frameIntervalUs*2.3f));
    		}
    		return false;	
		}
    }
    /**
     * 获取最后一次解码的解码时间戳;
     * @return
     */
    public long getLastDecodePtsUs(){
    	return lastDecodePtsUs;
    }
   
    
    public boolean isConvertFinish(){
    	// Needs both the finished flag and the file on disk; after release() deletes the output
    	// this returns false.
    	return finished.get() && LanSongFileUtil.fileExist(outputPath);
    }
    
    /**
     * Returns false and leaves the output size at 0 when the input cannot be parsed. Otherwise the
     * output size is the source size if BoxHelper supports it, or BoxHelper's substitute size if
     * not.
     */
    public boolean prepare() {
        mediaInfo = new VideoMediaInfo(inputPath);

        if (mediaInfo.prepare()) {
        	sourceInfo =mediaInfo;
        	
        	// A non-positive frame rate keeps the 40 ms default interval.
        	if(sourceInfo.vFrameRate>0){
         	   frameIntervalUs=sourceInfo.getFrameIntervalUs();
            }
        	durationUs=mediaInfo.getDurationUs();
        	
        	LayerSize out = null;
        	if(BoxHelper.isSupportSize(sourceInfo.getWidth() , sourceInfo.getHeight()) ){
        		out = new LayerSize( sourceInfo.getWidth() ,sourceInfo.getHeight());	
        	}else{
        		out = BoxHelper.getSupportSize(sourceInfo.getWidth() , sourceInfo.getHeight());		
        	}

        	outputWidth  = (int)out.width;
        	outputHeight = (int)out.height;
        	return true;
        }else{
        	return false;
        }
    }
    
    @Override
    public void release() {
    	
    	// Checked before running is cleared below. After run has ended, running is already false,
    	// so outputPath, the file reported to onCompletedMessage, is deleted.
    	if(running.get()==false){
    		LanSongFileUtil.deleteFile(outputPath);
    	}
    	
    	// Closed after the file deletion above, and reset so that a later read opens the handle
    	// again.
    	if(nativeHandle!=0){
			LayerShader.closeOutput(nativeHandle);
			nativeHandle=0;
		}
    	running.set(false);

    }
    
    @Override
    public void run() {
        try {
            encoder = new SegmentEncoder();
            encoder.init();
            
            // Each run writes to a fresh temporary path, and that path becomes the file that
            // getFrameAtTimeUs and isConvertFinish look at.
            outputPath=LanSongFileUtil.createTempMp4Path();
            // The bitrate comes from the output pixel count, for example 1280*720 = 921600 pixels.
            int bitrate=BoxHelper.getSuggestBitRate(outputWidth*outputHeight);
            succeeded = encoder.prepare(outputWidth, outputHeight, bitrate, (int)sourceInfo.vFrameRate, outputPath);
            // On failure the error is reported and run returns; the finally block still clears the
            // flags and signals a second time.
            if (!succeeded) {
                onErrorMessage(1200);
                signalFinished();
                return;
            }else{
            	encoder.setupEgl();//初始化Egl环境
                // running turns true only once EGL is current on this thread, so every GL call
                // below runs with a context.
                running.set(true);
                
                signalFinished();
                
                GlRenderState.setViewport(outputWidth, outputHeight);
                GlCommand.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GlCommand.clear(GLES20.GL_COLOR_BUFFER_BIT);
                
             
                // Shaders load before encoder.start and before the layers are prepared; the
                // cancel, error and finish paths each call releaseShader.
                LayerShader.loadShader();//(加载背景着色器)

                encoder.start();
                
                segmentRender = new SegmentRender(sourceInfo);
                segmentRender.setupSize(outputWidth, outputHeight, outputWidth, outputHeight);//输入视频的宽高
        		
                segmentRender.setOnSegmentListener(segmentListener);
                segmentRender.prepareLayer();
                segmentRender.setScaledValue(outputWidth, outputHeight);
                
                
                if(backgroundPath!=null){
                	BitmapFileSource cs=new BitmapFileSource(backgroundPath);
                	backgroundLayer=new BitmapFileLayer(cs,3);
                	backgroundLayer.setupSize(outputWidth, outputHeight, outputWidth, outputHeight);//输入视频的宽高
                	backgroundLayer.prepareLayer();
                	backgroundLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                }
                
               // backPts is the source pts passed to the encoder, and lastEncodedPts is the pts of
               // the last frame that was encoded.
               long  lastEncodedPts=0;
               long  backPts=0;
               
                boolean isFirst =true;
                // The loop runs until cancelConvert clears running or SegmentRender reports the
                // end of input.
                while (running.get() && segmentRender.isEnd()==false  ) {
                	
                	
                	// isFirst stays true until the first call returns true; it is cleared only in
                	// this branch.
                	if(segmentRender.decodeFrame(isFirst)){
                		
                	 	GlRenderState.setViewport(outputWidth, outputHeight);
                	 	LayerShader.clearScreen(0.0f, 0.0f, 0.0f, 0.0f, 6);//一定要在这里清除屏幕;
                  	 	
                	 	long pts=segmentRender.getDecodePtsUs();
        	     		// A negative pts is ignored, so the previous timestamp stays in use.
        	     		if(pts>=0){
        	     			lastDecodePtsUs=pts;
        	     			backPts=pts;
        	     		}
        	     		
                
              	 	//与上一次编码的时间戳相差至少60毫秒时才编码一帧;
              	 	if(lastDecodePtsUs>=lastEncodedPts+60000 || lastDecodePtsUs ==0){
              	 		
              	 	 // The first frame, at pts 0, is always encoded. With 30 fps input, frames at
              	 	 // 0, 66.7 and 133.3 ms pass the 60 ms gate and 33.3 and 100 ms do not, so
              	 	 // every second frame is encoded.
              	 	 lastEncodedPts=lastDecodePtsUs;
                 		 
                 	 	 if(backgroundLayer!=null){
                 	 		 backgroundLayer.prepareDraw();
                 	 	 }
                 	 	segmentRender.prepareDraw();
                 		 
                 		 // The percentage of durationUs uses long math before dividing: 2,500,000
                 		 // of 10,000,000 gives 25.
                 		 int progress=(int) ((lastDecodePtsUs * 100) / durationUs);
         	    			//这里会回调到sdk的视频处理线程里.还原为主线程状态;
         	    			onFrameMessage(lastDecodePtsUs, progress);
         	    		
         	    		GlRenderState.setViewport(outputWidth, outputHeight);
             			// Order per encoded frame: clear the colour buffer, draw the background
             			// first, draw the segment frame over it, flush, then encode with the
             			// source pts.
             			GlRenderState.bindColorAttachment();                            // GL_COLOR_ATTACHMENT0
             			GlCommand.clearColor(0.0f, 0.0f, 0.0f, 0.0f);    // set DrawBuffer color of framePool buffer
             			GlCommand.clear(GLES20.GL_COLOR_BUFFER_BIT);
             			
             	 	 	 if(backgroundLayer!=null){
                 	 		 backgroundLayer.draw();
                 	 	 }
                 	 	segmentRender.draw();
                     
                     LayerShader.flushDraw();
                     encoder.encodeFrame(backPts);//以输入的pts为输出.
                     
              	 	}
                     // Runs after every successful decode, whether or not that frame was encoded.
                     encoder.update();
                     
                     isFirst=false;
                    
                	}
                	else{
                		// When no frame is ready, the pts is still picked up and the thread sleeps
                		// 5 ms before polling again.
                		long pts=segmentRender.getDecodePtsUs();
        	     		if(pts>=0){
        	     			lastDecodePtsUs=pts;
        	     			backPts=pts;
        	     		}
                		
                		BoxHelper.sleepMs(5);                		
                	} 
                }
                
                 // Finalizes only when not cancelled. A cancelled run releases the same resources
                 // and deletes the partial output instead.
                 if (running.get()) {  
                	 segmentRender.getDecodePtsUs();//让最后一次解码的数据
                	 
                	 LayerShader.releaseShader();
                	                       
                	 // A positive return value replaces lastDecodePtsUs, and that becomes the
                	 // upper clamp for getFrameAtTimeUs.
                	 long t=encoder.finishEncode();
                	 if(t>0){//录制最后一帧后;
                		 lastDecodePtsUs = t;
                	 }
                	 segmentRender.releaseLayer();
                	 
                	 if(backgroundLayer!=null){
                		 backgroundLayer.releaseLayer();
                	 }
                     
                     if (encoder != null) {
                     	encoder.release();
                         encoder = null;
                     }
                     // Set once the encoder has been released and before the audio merge below.
                     finished.set(true);
                     
                     String tmpFile=LanSongFileUtil.createTempMp4Path();
    	    		// When the source has audio and the merge succeeds, the merged file is
    	    		// reported, becomes outputPath and the video-only file is deleted. Otherwise the
    	    		// video-only file is reported.
    	    		if (mediaInfo.hasAudio() && DrawPadAllRunnable2.mergeAudio(outputPath, inputPath, tmpFile)) {
    	    			LanSongFileUtil.deleteFile(outputPath);
    	    			outputPath = tmpFile;
    	    		} else {
    	    			tmpFile = outputPath;
    	    		}
    	    		
                     onCompletedMessage(tmpFile);
                    
                 } else {
                	 LayerShader.releaseShader();
                	 segmentRender.releaseLayer();
                	 if(backgroundLayer!=null){
                		 backgroundLayer.releaseLayer();
                	 }
                	 encoder.release();
                	 encoder = null;
                     LanSongFileUtil.deleteFile(outputPath);
                 }
                 // BoxHelper.setRunning(false) pairs with the setRunning(true) call in start().
                 running.set(false);
                 BoxHelper.setRunning(false);
                 signalFinished();
            }
            
        } catch (Exception e) {
            // Any exception releases the encoder and shaders, deletes the partial output and
            // reports the error.
            LSOLog.e("convert frame run is error!!!",e);
            e.printStackTrace();
            try {
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Exception inner) {
                inner.printStackTrace();
            }
           
            LayerShader.releaseShader();//(用来释放一次环境,里面会把cursh置为0, 在下次时,需要重新加载)
           
            LanSongFileUtil.deleteFile(outputPath);
            onErrorMessage(1200);
            BoxHelper.sleepMs(20);
        } finally {
        	// Runs on every exit, the early return included, so waiters always get a final signal.
        	BoxHelper.setRunning(false);
        	running.set(false);
            succeeded = false;
            signalFinished();
        }
    }
    /**
     * 设置背景图片路径, 程序会自动缩放到输出视频同样的尺寸后,展示在背景图片位置.
     * @param path
     */
    public void setBackGroundBitmapPath(String path){
    	// Kept only if the file exists; otherwise the previous value stays, which is null by
    	// default and means no background. run reads it once, so it must be set before start().
    	if(LanSongFileUtil.fileExist(path)){
    		backgroundPath=path;
    	}
    }
    
    public void setOnSegmentListener(OnSegmentListener listener) {
        segmentListener = listener;
    }
    
    /**
     * 开始处理输入的视频:
     * 
     * 处理进度会通过 onFrameMessage() 回调, 注意回调频率;不是每一帧都回调.
     * 
     * 
     * 也可以调用isConvertFinish()方法;来判断是否处理完成;
     * 
     */
    public void start() {
	    
    	// Each call spawns a new worker. Clearing finished makes isConvertFinish false until that
    	// worker completes.
    	BoxHelper.setRunning(true);
    	finished.set(false);
    	
        Thread thread = new Thread(this);
        thread.start();
    }
}
