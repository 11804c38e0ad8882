package com.lansosdk.box;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

/**
 * Deletes the video track that a video option extracted into a file of its own.
 */
final class ReleaseVideoTrackTask implements Runnable {

    private final String trackPath;

    ReleaseVideoTrackTask(LSOVideoOption option) {
        this.trackPath = option.videoPixelNULLPath;
    }

    @Override
    public void run() {
        LanSongFileUtil.deleteFile(trackPath);
    }
}
