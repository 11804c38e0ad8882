/*
 * Mutable sticker entry holding a numeric id, a path, and a GIF flag.
 */
package com.bridatix.common.bean;

public class StickerBean {

    public int id;
    public boolean isGif = false;
    public String path;

    public StickerBean() {
    }
}
