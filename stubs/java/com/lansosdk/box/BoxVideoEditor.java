package com.lansosdk.box;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.TrakBox;
import org.jcodec.movtool.Flatten;

import java.io.File;

/**
 * Stand-in for the video engine's editor (an ffmpeg build): the one call used, extracting the
 * video track into a file of its own, is done with jcodec.
 */
public class BoxVideoEditor {

    /**
     * A new mp4 in the work folder holding only the video of path; null when it fails.
     */
    public static String getVideoTrack(String path) {
        String dstPath = LanSongFileUtil.createTempMp4Path();
        try {
            MP4Util.Movie movie = MP4Util.createRefFullMovieFromFile(new File(path));
            MovieBox moov = movie.getMoov();
            for (TrakBox track : moov.getAudioTracks()) {
                moov.getBoxes().remove(track);
            }
            new Flatten().flatten(movie, new File(dstPath));
            return dstPath;
        } catch (Exception e) {
            LSOLog.e("getVideoTrack failed: " + path, e);
            return null;
        }
    }
}
