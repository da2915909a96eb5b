/*
 * Keeps at most one non-cancellable progress dialog in a static field. Showing another first
 * dismisses the current one, and dismissDialog does nothing when none is up.
 */
package com.zenrotor.gamesdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The one waiting dialog shown while the SDK initialises. */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
