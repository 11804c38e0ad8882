package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the video engine's image source: the decoded background image.
 */
public class BitmapFileSource {

    final Bitmap bitmap;

    public BitmapFileSource(String path) {
        bitmap = BitmapFactory.decodeFile(path);
    }
}
