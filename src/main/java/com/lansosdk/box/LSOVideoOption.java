/*
 * Holds the settings for one source video: cut range, crop rectangle, scale size, rotation,
 * volume, looping and frame-output listeners, kept in fields that other classes in the package can
 * read. The constructor parses the file and accepts only yuv420p, yuvj420p or an unknown pixel
 * format; an unknown format has its video track extracted to a separate file. It also derives
 * durationUs, and presets a crop aligned by BoxHelper when either side is not a multiple of 4. The
 * setters check their arguments against the parsed size and duration before storing them.
 */
package com.lansosdk.box;

import java.io.FileNotFoundException;

/**
 * 视频选项对象, 控制与之相关的视频。
 * 我们可使用该对象来控制视频的裁剪，音量等。
 * 我们可以调用该类的setXxx()方法来对该视频的相关属性进行设定。
 */
public class LSOVideoOption {
	protected boolean looping = false;
	protected int scaleWidth = -1;
	protected int scaleHeight = -1;
	/**
	 * Until a cut setter runs, the range is from 0 to no end limit; cutEnabled records that a cut
	 * setter ran.
	 */
	protected long cutStartUs = 0;
	protected long cutEndUs = Long.MAX_VALUE;
	protected boolean cutEnabled;
	
	private long  durationUs;//总时长
	
	/**
	 * Only 90, 180 or 270 are accepted by setRotateAngle; 0 means no rotation.
	 */
	public int rotateAngle=0;//顺时针旋转的角度;
	
	protected float audioVolume = 1f;
	
	protected OnBridaTixSDKFrameOutListener frameOutListener = null;
	protected OnCustomFrameOutListener customFrameOutListener = null;
	/** 裁剪的坐标和尺寸 **/
	protected int cropX, cropY, cropWidth, cropHeight;
	protected boolean cropped;
  
	protected VideoMediaInfo mediaInfo;
    private String audioPath;
    private String path;
	  
	/**
	 * 如果读取不到视频的像素格式, 这里保存单独提取出的视频轨道的路径.
	 */
	public String videoPixelNULLPath;

	/***
	 * 创建一个视频对象;
	 * 
	 * @param path
	 *            视频绝对路径;
	 * @throws Exception 文件无法解析,或不支持该颜色格式时抛出.
	 */
	public LSOVideoOption(String path) throws Exception {
		
        mediaInfo =new VideoMediaInfo(path);
        if( mediaInfo.prepare() && mediaInfo.hasVideo()){
        	this.audioPath=path;
        	this.path=path;
    		boolean isPixOk=false;
        if(mediaInfo.vPixelFmt==null){   	
        	  // An unknown pixel format is accepted by extracting the video track to its own file;
        	  // finalize later schedules its release.
        	  videoPixelNULLPath = BoxVideoEditor.getVideoTrack(path); 
        	  isPixOk=true;
          }
          else if("yuv420p".equals(mediaInfo.vPixelFmt) || "yuvj420p".equals(mediaInfo.vPixelFmt) ){  
        	  isPixOk=true;
        }
          if(isPixOk==false){
        	  throw new Exception("current not support this color format.:"+mediaInfo.toString());
          }
          
          // vDuration is in seconds and is converted in float math: 12.5 becomes 12,500,000 us.
          durationUs = (long)(mediaInfo.vDuration *1000.0f * 1000.0f) ;
          
          int inputWidth=mediaInfo.getWidth(); 
          int inputHeight=mediaInfo.getHeight();
          
          // For example, 1922x1080 fails the check, so a crop from (0,0) with
          // BoxHelper.alignLength sizes is preset.
          if(inputWidth%4!=0 || inputHeight%4 !=0 ){//如果不是边为4的整数倍,则进行剪裁.
 			  this.cropX=0;
 			  this.cropY=0;
 			  this.cropWidth=BoxHelper.alignLength(inputWidth);
 			  this.cropHeight=BoxHelper.alignLength(inputHeight);
 			  this.cropped=true;
 		  }
          
    	}else{
    		throw new FileNotFoundException(" input videoPath is not found.mediaInfo is:"+mediaInfo.toString());
    	}
	}
	/**
	 * 设置音频的音量大小 小于1会衰减 大于1会放大
	 * @param volume 音量大小
	 */
	public void setAudioVolume(float volume) { 	
			audioVolume=volume;		
	}
	/**
	 * 设置音频静音,本质就是音频音量为0
	 */
	public void setAudioMute() {
		audioVolume=0.0f;
	}
	
	    /**
	    * 是否重复播放该媒体
	    * 
	    * @param value
	    *            是否进行循环
	    */
	   public void setLooping(boolean value) {
		   looping = value;
	   }
	/**
	 *  设置帧输出接口回调;
	 * @param listener
	 */
	public void setOnBridaTixSDKFrameOutListener(OnBridaTixSDKFrameOutListener listener) {
		frameOutListener = listener;
	}
	
	public void setOnCustomFrameOutListener(OnCustomFrameOutListener listener) {
		this.customFrameOutListener = listener;
	}
	
	/**
	 * 让视频裁剪某部分后再进行显示;
	 * 
	 * @param x
	 *            截取部分的 左上角 x坐标点
	 * @param y
	 *            截取部分的 左上角 y坐标点
	 * @param width
	 *            截取部分的 宽度
	 * @param height
	 *            截取部分的 高度
	 */
	public void setCropRect(int x, int y, int width, int height) {
		// An origin outside the frame is logged and ignored, which leaves any earlier crop in
		// place.
		if(mediaInfo ==null || x<0 || y<0 || x>= mediaInfo.getWidth() || y>= mediaInfo.getHeight() ){
    		LSOLog.e("setCropRect error."+x+" y:"+y+" size:"+width+" x "+height);
    		return ;
    	}
		if(width%4!=0 || height%4!=0){
			  LSOLog.w("setCropRect: not a multiple of 4. "+width+" x "+height);
		  }
		// Clamps the rectangle to the frame edge: x 100 with width 2000 on a 1920-wide frame
		// becomes width 1820.
		if ((x + width) >= (mediaInfo.getWidth())) width   = mediaInfo.getWidth() -x;
		if ((y + height) >=( mediaInfo.getHeight()) ) height = mediaInfo.getHeight() -y;
		
		 // The stored values are aligned by BoxHelper, so they can differ from the requested ones.
		 this.cropX = BoxHelper.alignOffset(x);
		 this.cropY = BoxHelper.alignOffset(y);
		 this.cropWidth = BoxHelper.alignLength(width);
		 this.cropHeight =BoxHelper.alignLength(height);
		 
		 cropped =true;
	}
	   
	/**
	   * 对视频进行剪切
	   * 
	   * @param startUs
	   *            裁剪视频某段的起始位置(us)
	   * @param endUs
	   *            裁剪视频某段的结束位置(us)
	   */
	public void setCutTimeStartAndEndUs(long startUs, long endUs) {
			// A start outside [0, durationUs) becomes 0. endUs of -1 cuts to the end: durationUs.
			cutStartUs = 0;
	        if (startUs >= 0 && startUs < durationUs) cutStartUs = startUs;
	        if (endUs == -1) endUs = durationUs;
	        else if (endUs > durationUs) endUs = durationUs;
	        cutEndUs = endUs;    
	        cutEnabled = true;
	}
		/**
		   * 对视频进行剪切
		   * 
		   * @param startUs
		   *            裁剪视频某段的起始位置(us)
		   * @param lengthUs
		   *            裁剪长度 (us)
		   */
	public void setCutDurationUs(long startUs, long lengthUs) {
		// A start outside [0, durationUs) is stored as 0. A length of -1 becomes the remaining
		// time, so start 2 s on a 10 s clip stores 8,000,000 in cutEndUs.
		this.cutStartUs = 0;
		if(startUs>=0 && startUs<durationUs){
			this.cutStartUs = startUs;
		}
		
		if(lengthUs==-1){
			lengthUs = durationUs - startUs;			
		}else if(lengthUs>durationUs){
			lengthUs=durationUs;
		}
		this.cutEndUs = lengthUs;
		cutEnabled = true;	
	}
	/**
	 * 指定视频的输出尺寸;
	 * @param width
	 * @param height
	 */
	public void setScaleSize(int width, int height) {
		// Non-positive sizes are ignored, which keeps -1 meaning no scaling.
		if (width > 0 && height > 0) {
			scaleWidth = width;
			scaleHeight = height;
		}
	}

	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs only when a separate video track was extracted in the constructor.
		if(videoPixelNULLPath!=null){
			BoxExecutor.getInstance().execute(new ReleaseVideoTrackTask(this));
		}
	}
	

	/**
	 * 对视频进行顺时针的旋转;
	 * @param nAngle (90,180,270)
	 */
	public void setRotateAngle(int nAngle){
		// Any other angle is logged and the previous angle is kept.
		if(nAngle==90 || nAngle==180 || nAngle==270){
			this.rotateAngle=nAngle;
		}else{
			LSOLog.e("setRotateAngle ERROR. only support 90,180,270; other angle value . call Layer.setRotateAngle");
		}
	}
	
	@Override
	public String toString(){
		return "LSOVideoOption ..."+mediaInfo;
	}
	public int getHeight(){
		return mediaInfo.getHeight();
	}
	public int getWidth(){
		return mediaInfo.getWidth();
	}
	public String getPath(){
		return path;
	}
	public String getAudioPath(){
		return audioPath;
	}
}
