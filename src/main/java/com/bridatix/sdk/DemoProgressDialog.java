/*
 * Keeps one non-cancelable progress dialog in static fields, tied to the activity that last showed
 * it. showMessage and showPercent set its text and show it, and releaseDialog dismisses it and
 * forgets the owner.
 */
package com.bridatix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog of the demo screens.
 */
public class DemoProgressDialog {

    private static ProgressDialog dialog;
    private static Activity owner;

    public static void showMessage(Activity activity, String message) {
        // A new dialog is built when none exists or a different activity asks; e.g. showPercent(a,
        // 40) shows "40%".
        if (dialog == null || owner != activity) {
            owner = activity;
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void showPercent(Activity activity, int percent) {
        showMessage(activity, percent + "%");
    }

    public static void releaseDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            owner = null;
        }
    }
}
