package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;

/**
 * Entry of the video layer.
 */
public class LanSoEditor {

    /**
     * Sets the work folder, files/lansongBox under the app's own files. The second argument is
     * not used by this layer.
     */
    public static void initSDK(Context context, String name) {
        File dir = new File(context.getFilesDir(), "lansongBox");
        dir.mkdirs();
        LanSongFileUtil.setPath(dir.getAbsolutePath());
    }
}
