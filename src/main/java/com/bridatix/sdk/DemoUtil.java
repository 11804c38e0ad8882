/*
 * Demo dialogs: an OK-only message box, and a dialog that plays a video file.
 */
package com.bridatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.VideoView;

public class DemoUtil {

    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Plays the video file in a dialog.
     */
    public static void startPreviewVideo(Activity activity, String path) {
        VideoView videoView = new VideoView(activity);
        videoView.setVideoPath(path);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(videoView);
        // Stops playback however the dialog is closed, so the video does not keep playing after
        // the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                videoView.stopPlayback();
            }
        });
        dialog.show();
        // Playback starts only after the dialog, and with it the VideoView, is shown.
        videoView.start();
    }
}
