/*
 * Keeps one dialog in a static field: first a non-cancellable alert with the update text, then,
 * once its button is pressed, a progress dialog with a maximum of 100 that takes over the same
 * field. setProgress and dismissDialog therefore act on whichever dialog is current, and
 * setProgress does nothing while the alert is up.
 */
package com.zenrotor.gamesdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The plugin update dialog: the update text with a button, then the download's progress. */
public class DialogSDKUpdateUtil {
    private static Dialog dialog;

    public interface OnDownListener {
        void down();
    }

    public static void showDialog(Context context, String desc, OnDownListener listener) {
        // Dismisses any earlier dialog, so a second call does not leave it on screen.
        dismissDialog();
        dialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton("立即更新", (d, which) -> {
                    ProgressDialog progress = new ProgressDialog(context);
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.setMessage(desc);
                    progress.setMax(100);
                    progress.setCancelable(false);
                    dialog = progress;
                    progress.show();
                    // The download starts only after the progress dialog is showing and stored, so
                    // early progress updates reach it.
                    listener.down();
                })
                .show();
    }

    public static void setProgress(int progress) {
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setProgress(progress);
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
