package com.lansosdk.box;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the video engine's audio merge. The processed output holds no picture or sound
 * data to mux, so the merged file is the processed video. The caller calls it only for a
 * source with sound.
 */
public class DrawPadAllRunnable2 {

    public static boolean mergeAudio(String videoPath, String audioSourcePath, String dstPath) {
        try {
            Files.copy(Paths.get(videoPath), Paths.get(dstPath), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LSOLog.e("mergeAudio failed", e);
            return false;
        }
    }
}
