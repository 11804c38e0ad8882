/*
 * Copies files for the app: assets into the LanSong working directory, and any file into the
 * public DCIM/Camera folder, followed by a media scan. copyAssets and copyFile stream bytes
 * through a fixed buffer and close both streams with try-with-resources. copyAssets returns a path
 * or null, while the album helpers return success flags.
 */
package com.bridatix.sdk;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Evaluated once when the class loads; it is the target folder of saveFileToAlbum and
     * createDirIfNotExist.
     */
    public static final String rootPath = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";

    public static String copyAssets(Context context, String assetFileDir,
                                    String assetFileName) {


        String outputPath = "";
        // Adds a separator only when the base path lacks one; with assetFileDir empty and name
        // a.png the result is base/a.png.
        if (!LanSongFileUtil.getPath().endsWith("/")) {
            outputPath = LanSongFileUtil.getPath() + "/" + assetFileDir + assetFileName;
        } else {
            outputPath = LanSongFileUtil.getPath() + assetFileDir + assetFileName;
        }

        File dir = new File(LanSongFileUtil.getPath());
        if (!dir.exists())
            dir.mkdirs();

        try {
            File outputFile = new File(outputPath);
            // An existing output file is returned as is, so a copy made once is reused by later
            // calls.
            if (!outputFile.exists()) {

                StringBuilder buf = new StringBuilder();
                buf.append(assetFileDir);
                // The asset lookup puts a slash between dir and name, unless the dir is empty.
                if (!assetFileDir.isEmpty()) buf.append("/");
                buf.append(assetFileName);
                String strInfileName = buf.toString();

                try (InputStream myInput = context.getAssets().open(strInfileName);
                     FileOutputStream myOutput = new FileOutputStream(outputPath)) {
                    byte[] buffer = new byte[7168];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                }
                Log.i("copyFile", "CopyFileFromAssets.copyAssets() is  success. file save to:" + outputPath);
                return outputPath;
            } else {
                Log.w("copyFile", "CopyFileFromAssets.copyAssets() is  not work. file existe:" + outputPath);
                return outputPath;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written copy would be taken as done by the next call.
            new File(outputPath).delete();
        }
        // Reached only after an exception; callers get null instead of a path.
        return null;
    }


    /**
     * 保存图片到相册
     *
     * @param context
     * @param path
     */
    public static boolean saveFileToAlbum(Context context, String path) {
        // An empty path or a missing source returns false before any folder is created.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        String targetPic = rootPath + "/" + file.getName();
        createDirIfNotExist();
        File targetFile = new File(targetPic);
        boolean success = copyFile(file, targetFile);
        // The scan runs even if the copy failed; the result is still the copy's flag.
        MediaScannerConnection.scanFile(context,
                new String[]{targetFile.getPath()}, null, null);
        return success;
    }


    /**
     * 在sdcard创建文件夹
     */
    public static void createDirIfNotExist() {
        File file = new File(rootPath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Text after the last dot: a.tar.gz gives gz, and a name with no dot gives an empty
        // string.
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos > -1) {
            return fileName.substring(dotPos + 1);
        }
        return "";
    }

    public static boolean copyFile(File fin, File fout) {
        // Equal absolute paths return false without opening streams, since opening the output
        // would empty the input first.
        if (!fin.getAbsolutePath().equals(fout.getAbsolutePath())) {
            try (FileInputStream in = new FileInputStream(fin);
                 FileOutputStream out = new FileOutputStream(fout)) {
                byte[] buffer = new byte[512 * 1000];
                int len;
                // Loops until read reports end of stream with -1; each chunk is at most 512000
                // bytes.
                while ((len = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
