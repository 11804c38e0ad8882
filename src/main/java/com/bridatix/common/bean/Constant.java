/*
 * Shared constants for the app's modules: media type strings, activity request and result codes,
 * overlay and timeline layer kinds, durations in microseconds, a reference screen size, and
 * Handler message codes. Values are not unique across groups. For example, WATERMARK_CODE and
 * VIDEO_REQUEST_CODE are both 2000, so code that checks requestCode cannot tell them apart by
 * value alone. Handler codes only need to be unique within the handler that receives them.
 */
package com.bridatix.common.bean;

public class Constant {
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";
    /**
     * A marker string rather than a file path.
     */
    public static final String PATH_NOT_VIDEO = "Is Not Video";

    /**
     * Distinct from Activity.RESULT_OK, which is -1, so a caller must compare against the same
     * constant the sender used.
     */
    public static final int RESULT_OK = 1666;
    /*
     * AudioPicker请求码
     * */
    public static final int AUDIO_SELECTOR_CODE = 2004;
    //AudioPicker加音乐
    public static final int DEFAULT_CODE = 1998;
    //图片水印
    public static final int WATERMARK_CODE = 2000;
    //贴纸
    public static final int STICKER = 1;
    //水印
    public static final int WATERMARK = 2;
    //音频
    public static final int AUDIO = 3;
    //json 歌词
    public static final int SUBTITLE_LIST = 4;
    //文字
    public static final int SUBTITLE = 5;
    //mv特效
    public static final int EFFECT = 6;
    //Mv特效的最小时间长度(录制视频的时候默认录制的时长)
    public static final long EFFECT_MV_DURATION = 3 * 1000 * 1000L;
    //图片轨道
    public static final int LAYER_TYPE_BITMAP = 1001;
    //音频轨道
    public static final int LAYER_TYPE_AUDIO = 1002;
    //特效轨道
    public static final int LAYER_TYPE_EFFECT = 1003;
    //画中画轨道
    public static final int LAYER_TYPE_PIP = 1004;
    //文字轨道
    public static final int LAYER_TYPE_TEXT = 1005;

    /**
     * 画中画素材列表
     */
    public static final int PIP_CODE = 1999;

    /**
     * 录制界面
     */
    public static final int VIDEO_CODE = 1997;

    /**
     * The reference canvas is 1080 by 2160, a 1:2 ratio. These are floats so that a ratio like 720
     * / STANDARD_WIDTH gives about 0.667 instead of truncating to 0 in integer division.
     */
    public static final float STANDARD_WIDTH = 1080;
    public static final float STANDARD_HEIGHT = 2160;


    /**
     * Same value as WATERMARK_CODE.
     */
    public static final int VIDEO_REQUEST_CODE = 2000;
    public static final int VIDEO_RESULT_CODE = 2001;

    /**
     * The picture codes follow the video pair's pattern, with the result code one above the
     * request code: 2010 and 2011.
     */
    public static final int PICTURE_REQUEST_CODE = 2010;
    public static final int PICTURE_RESULT_CODE = 2011;
    //拍照水印
    public static final int BACKGROUND_CODE = 2002;
    //背景音乐
    public static final int AUDIO_EXTRA_CODE = 2003;
    //未选择视频，退回
    public static final int NO_SELECTED_CODE = 2005;
    //音乐裁剪后返回
    public static final int EXTRACT_MUSIC = 3000;
    //载入音乐
    public static final int LOAD_MUSIC = 3001;

    /**
     * 每个位图缩略图大小
     */
    public static int PERBITMAP_SIZE = 192;


    //收藏
    public static final String LOCAL = "local";
    //首页精品推荐
    public static final String RECOMMEND = "recommend";

    //子模块类型
    public static final String WATERMARK_SUBMENU_TYPE = "water_mark";
    /**
     * Same string as TYPE_AUDIO, so the two compare equal.
     */
    public static final String AUDIO_SUBMENU_TYPE = "audio";
    public static final String PIP_SUBMENU_TYPE = "pip";

    public static final String EFFECT_SUBMENU_TYPE = "effect";
    public static final String STICKER_SUBMENU_TYPE = "sticker";
    public static final String SUBTITLE_SUBMENU_TYPE = "subtitle";
    // 清除消息
    public static final int DELAY_STOP = 1555;

    // 倒计时
    public static final int COUNT_DOWN = 1105;
    // 倒计时延迟拍摄时间
    public static final int DELAY_RUN = 1103;
    // 拍摄阶段延迟
    public static final int DELAY_RUN_2 = 1104;
    // 停止录制
    public static final int DELAY_RUN_SHOOT = 1110;
    // 拍照延时
    public static final int DELAY_RUN_TAKE_PICTURE = 1111;
    // 视频后台下载卡片加载延时
    public static final int VIDEO_DELAY_RUN = 1101;
    // 图片后台下载卡片加载延时
    public static final int PICTURE_DELAY_RUN = 1102;

    //转场最长3s
    public static final long TRANSITION_MAX_DURATION = 3 * 1000 * 1000L;
    //转场最短0.2s
    public static final long TRANSITION_MIN_DURATION = 200 * 1000L;


    //voice
    public static final int MSG_UPDATE_VOICE_TEXT = 101;
    /**
     * Message codes 101 to 103 form their own small range, separate from the 1100s and 2100s delay
     * codes.
     */
    public static final int MSG_INIT_RESOURCE = 102;
    public static final int MSG_DELAY = 103;

    // 延迟暂停播放
    public static final int HANDLER_DELAYED_PAUSE = 2100;
    /**
     * Paired with HANDLER_DELAYED_PAUSE as consecutive codes 2100 and 2101.
     */
    public static final int HANDLER_COUNT_TIME = 2101;

    /**
     * Used as a spacing amount for thumbnails. The unit is not stated.
     */
    public static final int THUMB_SPACEY = 10;

}
