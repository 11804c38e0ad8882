package com.bridatix.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows long toasts: one instance per screen keeps its last toast so clean() can cancel it; the
 * static form shows a one-off toast.
 */
public class ToastUtil {

    private final Context context;
    private Toast toast;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public void toastLongShow(String text) {
        clean();
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public void clean() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void toastLongShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
