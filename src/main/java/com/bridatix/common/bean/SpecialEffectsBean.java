package com.bridatix.common.bean;

/**
 * 特效model实体类
 * jsonPath 特效相关json信息的地址
 * colorPath 需要替换视频颜色效果的json地址
 * maskPath 需要替换视频蒙板效果的json地址
 * name 特效名称
 * isMv 是否为Mv特效,默认false
 * iconID 特效资源图标的id
 */

public class SpecialEffectsBean {

    public String jsonPath;
    public String colorPath;
    public String maskPath;
    public String name;
    public boolean isMv = false;
    public int iconID;


    /**
     * Only the icon and jsonPath are set. colorPath, maskPath and name stay null, and isMv stays
     * false, until assigned.
     */
    public SpecialEffectsBean(int iconID, String jsonPath) {
        this.iconID = iconID;
        this.jsonPath = jsonPath;
    }
}
