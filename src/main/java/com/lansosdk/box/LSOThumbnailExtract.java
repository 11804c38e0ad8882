/*
 * Extracts a fixed number of evenly spaced thumbnails from a video. The constructor parses the
 * file, fits the thumbnail size into 192x192 and aligns it, and sets the interval to
 * durationUs/thumbCount. start() runs run() on a new thread, which selects the first video track,
 * decodes into ThumbnailRender's surface and hands control to decodeLoop. decodeLoop seeks to each
 * next target time, flushes the decoder and renders one decoded frame per target. Results,
 * completion and errors are posted as Messages through a ThumbnailHandler bound to the
 * constructing thread's Looper, or to the main Looper. stop() clears running and waits up to 3 s
 * for the worker to signal.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LSOThumbnailExtract 从视频文件中提取缩略图图片;
 * 
 */
public class LSOThumbnailExtract implements Runnable{
	
	private final Object lock = new Object();	

	/**
	 * Set by signalFinished after the decoder starts and again when run ends. stop() clears it
	 * before it waits, so only a signal sent after that point cuts the wait short.
	 */
	private volatile boolean signalled;
	
	/**
	 * The values that sendBitmap, sendCompleted and sendError put in Message.what.
	 */
	static final int messageBitmap = 2;
    static final int messageCompleted = 3;
    static final int messageError = 4;
    
    private MediaCodec codec=null;
    private ThumbnailHandler handler;
    private MediaExtractor extractor=null;
    private boolean inputEnded;
    
    private ThumbnailRender frameRenderer=null;
    private String path;
    
    private VideoMediaInfo mediaInfo;
    
    private int thumbnailWidth=-1;
    private int thumbnailHeight=-1;
    
    /**
     * start() sets it. decodeLoop polls it and clears it at end of stream, after the last target
     * time, or after a 20 ms drain.
     */
    AtomicBoolean running = new AtomicBoolean(false);
    private boolean decoderStarted;

    OnBridaTixSDKThumbnailBitmapListener bitmapListener=null;
    private OnBridaTixSDKErrorListener errorListener=null;

	/**
	 * The time of the first empty output poll after input has ended; 0 means draining has not
	 * started.
	 */
	private long drainStartMs = 0;
	 private long frameCount=0;
	 int extractedCount=0;//实际提取的
	 Bitmap lastBitmap=null;
	 
	 
	 private long durationUs=0;//视频总时长US ;
	 /**
	  * Timeout for each dequeue of an input or output buffer: 10 ms.
	  */
	 private int timeoutUs=10000;
	 
	 private long nextFrameTimeUs=0;//下一个应该解码的时间戳.
	 /**
	  * The constructor replaces this with durationUs/thumbCount using integer division, for
	  * example 10,000,000/7 = 1,428,571 us.
	  */
	 private long frameIntervalUs = 1000 * 1000;//最后设置 durationUs/frameCount
	 /**
	  * Makes sure each target is sought and flushed only once; later passes with the same target
	  * only feed more samples.
	  */
	 private long lastSeekUs=-1;//最后一次seek的时间戳;

	 /**
     *获取视频的时长, 单位: US microseconds
     * @return 返回
     */
    public long getDurationUs(){
		return durationUs;
	}
	 /**
	  * 构造函数.
	  * @param path 输入视频的文件路径.
	  * @param thumbCount 输出多少帧;
	  * @throws Exception  如果输入文件没有视频轨道,构造会抛出异常.
	  */
	public LSOThumbnailExtract(String path,int thumbCount) throws Exception{	
		
		thumbnailWidth=-1;
		thumbnailHeight=-1;
		
		this.path=path;
		Looper looper;
        // The handler prefers the calling thread's Looper, so callbacks arrive on the thread that
        // built the extractor.
        if ((looper = Looper.myLooper()) != null) {
            handler = new ThumbnailHandler(this, looper);
        } else {
        	looper = Looper.getMainLooper();
        	if(looper!=null){
        		handler = new ThumbnailHandler(this, looper);
        	}else{
        		LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
        		handler = null;
        	}
        }
        mediaInfo =new VideoMediaInfo(path);
        // A thumbCount of 0 or less also throws.
        if(mediaInfo.prepare() && mediaInfo.hasVideo() && thumbCount>0 ){
        	// The source size is fitted into a 192x192 box by BoxHelper.fitSize and then aligned
        	// by BoxHelper.alignSize.
        	LayerSize out=BoxHelper.fitSize(new LayerSize(mediaInfo.getWidth(),mediaInfo.getHeight()),new LayerSize(192,192));
        	thumbnailWidth=(int)(out.width);
        	thumbnailHeight=(int)(out.height);
        	
        	thumbnailWidth=BoxHelper.alignSize(thumbnailWidth);
        	thumbnailHeight=BoxHelper.alignSize(thumbnailHeight);
        	LSOLog.d("comp size  width x height is :"+thumbnailWidth+" x "+thumbnailHeight);
        	
        	durationUs=mediaInfo.getDurationUs();
        	
        	frameCount=thumbCount;
        	extractedCount=0;
        	frameIntervalUs= (durationUs/frameCount) ;//向下取整
        }else{
        	throw new Exception("LSOThumbnailExtract error. file error :"+path);
        }
	}
	 /**
	  * 设备输出的画面的尺寸, 默认在192x192的范围内
	  * 注意: 需要在执行start()之前调用才有效.
	  * @param w 宽 小于等于0则不生效
	  * @param h 高
	  */
	public void setScaleSize(int w,int h){
		
		// Ignored while a run is in progress. Unlike the constructor's size, these values are
		// stored without alignment.
		if(w>0 && h>0 && running.get()==false ){
			thumbnailWidth=w;
			thumbnailHeight=h;
		}
		
	}
	
	/**
	 * 设定缩略图的接口回调,需要实现这个接口, 回调时,会把缩略图的Bitmap对象返回.
	 * @param lis 接口对象
	 */
	public void   setOnBridaTixSDKThumbnailBitmapListener(OnBridaTixSDKThumbnailBitmapListener lis ){
		bitmapListener=lis;
 	}
	
	/**
	 * 设置异常回调接口函数.
	 * @param lis
	 */
	 public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener lis){
		 errorListener=lis;
	}
	
	/**
	 * 获取输入视频的高度
	 * @return
	 */
	public int getHeight(){
		return mediaInfo.getHeight();
	}
	/**
	 * 获取输入视频的宽度
	 * @return
	 */
	public int getWidth(){
		return mediaInfo.getWidth();
	}
	/**
	 * 输入视频是否包含音频;
	 * @return true 包含, false 没有声音 
	 */
	public boolean hasAudio() {
        return mediaInfo.hasAudio();
    }
   
	/**
	 * 返回图片图片的宽度. 
	 * @return 宽度
	 */
	public int  getThumbnailWidth(){
		 return  thumbnailWidth;
	 }
	 /**
	  * 返回缩略图图片的高度.
	  * @return 高度
	  */
	 public int  getThumbnailHeight(){
		 return thumbnailHeight;
	 }
	 
	 /**
	  * 开始提取图片.
	  * 重要: 提取的结果,会通过setOnBridaTixSDKThumbnailBitmapListener   来回调.
	  */
	public void start(){
        // running is set here, before the worker starts, so a second start() starts no second
        // worker and a stop() that comes before the decoder has started is seen.
        if(running.compareAndSet(false, true)){
        Thread thread = new Thread(this);
        thread.start();
        }
    }
	  
	
	/**
	 * 释放工程; 其实就是调用stop(); 里面会有3秒延时等待.
	 */
	public void release(){
		 stop();
	}
	/**
	 * 停止工作.停止后,可以重新start();
	 * 注意:可能会等待3秒钟.
	 */
	 public void  stop(){
    	 if (running.get() == true) {
    		 // Clearing running makes decodeLoop exit. The wait then gives run up to 3000 ms to
    		 // release its resources, unless run has signalled since the flag was cleared.
             signalled = false;
    		 running.set(false);
             synchronized (lock) {
                 try {
                     if (!signalled) lock.wait(3000);
                 } catch (InterruptedException e) {
                 }
             }
         }
         // Also cleared when nothing was running, so the call is harmless on an idle object.
         running.set(false);
	}
	 
	
	 @Override
		public void run() {

			try {
				// A new run starts from the first thumbnail, as the first one did.
				inputEnded = false;
				nextFrameTimeUs = 0;
				lastSeekUs = -1;
				drainStartMs = 0;
				extractedCount = 0;
				lastBitmap = null;
				// false when stop() came before this worker started
				if (running.get()) {
					
					extractor = new MediaExtractor();
					extractor.setDataSource(path);

					// With no video track, error 1209 is posted and the finally block still
					// releases everything and posts completion.
					int trackIndex = findVideoTrack(extractor);
					if (trackIndex < 0) {
						LSOLog.e("file is not video file!"+path);
						sendError(1209);
					}
					else{
						extractor.selectTrack(trackIndex);

						MediaFormat format = extractor.getTrackFormat(trackIndex);
						// The track's own duration replaces the parsed one; frameIntervalUs keeps
						// its constructor value.
						durationUs = format.getLong(MediaFormat.KEY_DURATION);

		    			frameRenderer = new ThumbnailRender(this, thumbnailWidth, thumbnailHeight,(int)mediaInfo.vRotateAngle);
		    			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));	    			
		    			// Decoded frames go straight to the renderer's surface, so no output
		    			// ByteBuffers are read here.
		    			codec.configure(format, frameRenderer.surface, null, 0);
		    			codec.start();
		    			decoderStarted = true;

		    			// Signals once the codec is running, which ends any wait in stop() that
		    			// began before this point.
		    			signalFinished();
		    			decodeLoop(extractor, codec, frameRenderer);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				sendError(1200);

			} finally {
				// Pads the result to the requested count. For example, with a count of 10 and 7
				// extracted, lastBitmap is posted 3 more times with pts 0.
				if(extractedCount<frameCount){
					 if(lastBitmap!=null && bitmapListener!=null){
						 
						 int count= (int) (frameCount - extractedCount);
						 for(int i=0;i<count;i++){
							 sendBitmap(lastBitmap, 0);
						 }
					}
				}
				
				// Cleared before release so that every thread sees the run as over. Then the
				// renderer, codec and extractor are released, with codec.stop called only if the
				// codec started.
				running.set(false);
				
				if (frameRenderer != null) {
					frameRenderer.release();
					frameRenderer= null;
				}
				if (codec != null) {
					if (decoderStarted) {
						codec.stop();
						decoderStarted = false;
					}
					codec.release();
					codec = null;
				}
				
				if (extractor != null) {
					extractor.release();
		    		extractor=null;
				}
				
				// Completion is posted on every path, errors included, and is followed by the
				// final signal for stop().
				sendCompleted();
				signalFinished();
			}
	}
	public void sendCompleted(){
    	if(handler!=null){
    		Message m = handler.obtainMessage(messageCompleted );
    		handler.sendMessage(m);
    	}
    }
	public void doOnErrorListener(int what){
		if(errorListener!=null){
			errorListener.onBridaTixSDKError(what);
		}
	}

	static void notifyCompleted(LSOThumbnailExtract extract) {
		OnBridaTixSDKThumbnailBitmapListener listener = extract.bitmapListener;
		if (listener != null) {
			// Always reports true, whatever path ended the run.
			listener.onCompleted(true);
		}
	}

	static void notifyThumbnailBitmap(LSOThumbnailExtract extract, Bitmap bitmap) {
		OnBridaTixSDKThumbnailBitmapListener listener = extract.bitmapListener;
		if (listener != null) {
			listener.onThumbnailBitmap(bitmap);
		}
	}

	final void sendBitmap(Bitmap frameBitmap,long presentationTimeUs) {
		if (handler != null) {
			Message m = handler.obtainMessage(messageBitmap);
			m.obj = frameBitmap;
			// Splits the 64-bit pts into its high and low 32 bits: 5,000,000 us gives arg1 0 and
			// arg2 5000000.
			m.arg1 = (int) (presentationTimeUs >> 32);
			m.arg2 = (int) presentationTimeUs;
			handler.sendMessage(m);
		}
	}
	
	private void sendError(int err){
		if(handler!=null){
			Message m = handler.obtainMessage(messageError);
            m.arg1 = err;
            handler.sendMessage(m);
		}
	}
	
	private void signalFinished() {
        synchronized (lock) {
        	signalled = true;
            lock.notify();
        }
    }
	
	/**
	 * Returns the index of the first track whose MIME type starts with "video/", or -1 if none
	 * does.
	 */
	private static int findVideoTrack(MediaExtractor extractor) {
		int trackCount = extractor.getTrackCount();
		for (int i = 0; i < trackCount; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Each pass feeds at most one input sample and dequeues at most one output buffer, and each
	 * non-negative output index moves the target forward by one interval.
	 */
	private void decodeLoop(	MediaExtractor extractor,MediaCodec      decoder, ThumbnailRender frameRenderer)
			throws Exception {
		ByteBuffer[] buffers = decoder.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		
		 while (running.get() == true  ) {

                if (this.inputEnded == false && running.get() ) {  //没有结束,且没有被stop   inputBuffer的含义是:这个buffer里需要从视频文件里解出数据.
                	 
                	 
                	// The first target, 0, is read from the start of the file without a seek.
                	if(nextFrameTimeUs!=0){//第一帧画面是0;
                		if(lastSeekUs!=nextFrameTimeUs){//每一个,都seek后,要清空,否则画面有可能会有叠加;
                			extractor.seekTo(nextFrameTimeUs,MediaExtractor.SEEK_TO_PREVIOUS_SYNC);//SEEK_TO_PREVIOUS_SYNC是seek到当前的之前;
                			decoder.flush();//清空decoder中的buffer;  让下一次得到的画面是对的.
                			lastSeekUs=nextFrameTimeUs;
                		}
                	}
                	
                      // this.codec is the same object as the decoder parameter.
                      int inputBufferIndex = this.codec.dequeueInputBuffer(timeoutUs);
                      
                      if (inputBufferIndex >= 0) {
                          ByteBuffer buffer = buffers[inputBufferIndex];
                          int sampleSize = this.extractor.readSampleData(buffer, 0);
                          // End of stream is queued once, and inputEnded then stops all further
                          // feeding.
                          if (sampleSize < 0) {//小于0,说明到头了.
                              this.codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                              inputEnded = true;
                              
                          } else {
                              long presentationTimeUs = this.extractor.getSampleTime();
                              this.codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, this.extractor.getSampleFlags());
                              this.extractor.advance();
                          }
                      }
                 }
                 if (running.get() == true) {
                	 
                	 int index = decoder.dequeueOutputBuffer(info, timeoutUs);
                     if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {//-1
                    	 // Before input ends, an empty poll just loops again. After input ends, 20
                    	 // ms without output ends the loop.
                    	 if (this.inputEnded == false) {
                         	continue;                      
	                     } else {
	                     	if (drainStartMs == 0) {
	                             drainStartMs = System.currentTimeMillis();
	                         } else if (System.currentTimeMillis() - drainStartMs > 20) { //定义了一个排空时间...
	                        	 running.set(false);
	                         }
	                     }
                     } else {
                    	 if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {//     -3  这个废弃掉了
	                    	 LSOLog.e("framePool output buffers changed");
	                     } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {//-2
	                    	 // The frames go to the renderer's surface, which needs nothing of the new format.
	                     } else if (index < 0) {
	                    	 LSOLog.e("framePool.dequeueOutputBuffer: " + index);
	                     } else {
	                    	 // The end-of-stream flag ends the loop, although the target still
	                    	 // advances below.
	                    	 if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		                    	 running.set(false);
	                    	 } else if (running.get() == true ) {
		                    	 // Empty buffers are released without rendering. For the others,
		                    	 // the code waits for the image to reach the surface and then
		                    	 // draws it with its pts.
		                    	 boolean doRender=(info.size != 0);
								decoder.releaseOutputBuffer(index,doRender );
								if(doRender){
									if (running.get() == true && (frameRenderer.awaitNewImage()) == true) {
										frameRenderer.updateTexImage();
										frameRenderer.drawImage(info.presentationTimeUs);
									}
								}
	                    	 }
		                     // Trace with a 10 s clip and a count of 10: the targets are 0 to 9 s.
		                     // After the 9 s frame the next target is 10 s, which is past 9 s, so
		                     // the loop stops. A clip shorter than 1 s stops after its first
		                     // frame.
		                     nextFrameTimeUs+=frameIntervalUs;//下一帧
		                     if(nextFrameTimeUs > (durationUs-1000000) ){//lastTime   ,保证不要seek到末尾时间点,否则会出错.
		                    	 running.set(false);
		                     }
	                     }  
                     } 
               }
		 }
		
		if(running.get() == true){
        	frameRenderer.drawImage(info.presentationTimeUs);
        }    
		running.set(false);
	}
}
