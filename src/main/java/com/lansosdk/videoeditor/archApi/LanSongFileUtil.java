package com.lansosdk.videoeditor.archApi;

import java.io.File;

/**
 * Files of the video layer: the work folder that LanSoEditor.initSDK sets, and the temporary
 * files made there.
 */
public class LanSongFileUtil {

    private static String path;
    private static int tempCount = 0;

    public static void setPath(String workDir) {
        path = workDir;
    }

    public static String getPath() {
        return path;
    }

    /**
     * Empties the work folder.
     */
    public static void deleteDefaultDir() {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static boolean fileExist(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && new File(filePath).delete();
    }

    /**
     * A new .mp4 path in the work folder.
     */
    public static synchronized String createTempMp4Path() {
        new File(path).mkdirs();
        return path + "/" + System.currentTimeMillis() + "_" + (tempCount++) + ".mp4";
    }
}
