/*
 * Mutable record for one media file. Numeric fields default to 0, type to an empty string, and
 * selected to false. The six-argument constructor sets only path through duration, leaving id,
 * type, bitmap and author at their defaults.
 */
package com.bridatix.common.bean;

import android.graphics.Bitmap;

public class MediaEntityBean {
    public String path;             // 抽象路径名
    public String name;             // 文件名
    public String resolution;       // 分辨率
    public long size = 0L;          // 文件大小
    public long date = 0L;          // 创建日期
    public long duration = 0L;      // 时长
    public long id;                 //id
    public boolean selected = false;
    /**
     * Holds a decoded Bitmap in memory for as long as this bean is referenced.
     */
    public Bitmap bitmap;           //缩略图
    public String type = "";        //类型
    public String author;

    public MediaEntityBean() {
    }

    public MediaEntityBean(String path, String name, String resolution, long size, long date, long duration) {
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.date = date;
        this.duration = duration;
    }
}
