/*
 * Installs multidex before the app is created. On creation it then keeps a static handle to
 * itself, initializes the video editor SDK and deletes that SDK's default folder. It also
 * initializes the segmentation engine from two asset files and rescales the shared bitmap-size
 * constant to the device's screen height. A private helper copies a named asset into an
 * app-private folder and returns its path.
 */
package com.bridatix.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bridatix.common.bean.Constant;
import com.bridatix.common.util.LogUtil;
import com.bridatix.common.util.MeasureUtil;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import brarilio.segment.BrariLioSegment;

public class MyApplication extends Application {

    /**
     * Stays null until onCreate runs, so getInstance returns null before then.
     */
    private static MyApplication mInstance = null;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        LanSoEditor.initSDK(getApplicationContext(), null);
        //清除sdk运行中生成的默认文件夹
        LanSongFileUtil.deleteDefaultDir();

        BrariLioSegment.initSDKFromAsset(getApplicationContext(), null, "TEN_LINE2.PROTO", "TEN_LINE2.MODEL");

        // Rescales proportionally: size / STANDARD_HEIGHT * screen height, with 1.0f forcing float
        // division so a size below the standard height does not truncate to 0; e.g. 100 / 1920 *
        // 1080 = 56.25, cast to 56.
        Constant.PERBITMAP_SIZE = (int) (1.0f * Constant.PERBITMAP_SIZE / Constant.STANDARD_HEIGHT * MeasureUtil.getScreenHeight(getApplicationContext()));
        LogUtil.loge(" perbitmap size ", Constant.PERBITMAP_SIZE);
    }

    /**
     * The secondary dex files are installed before onCreate, so the SDK classes it uses can load.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * 将assets文件夹下面的资源文件copy到包下面
     */
    private static String copyFileToApp(Context context, String fileName) {
        // Output goes under the app's files directory in a brarilio subfolder, and any existing
        // copy is deleted first so the result always reflects the current asset.
        String outDirPath = context.getFilesDir().getAbsolutePath() + "/brarilio/";
        Log.e("copyFileToApp", "path is:" + outDirPath);
        new File(outDirPath).mkdirs();

        String outPath = outDirPath + fileName;
        File outFile = new File(outPath);
        if (outFile.exists())
            outFile.delete();

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[3072];
            int read;
            // Only the bytes actually read are written, so a short final chunk from the 3072-byte
            // buffer does not leave stale data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return outPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so a failure closing the input still lets the
            // output close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned whether or not the copy succeeded; failures are only printed.
        return outPath;
    }

}
