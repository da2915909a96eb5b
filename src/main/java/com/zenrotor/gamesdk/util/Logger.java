/*
 * Wraps android.util.Log at error and debug levels under one static tag, which init replaces with
 * the package name. The two-argument forms prefix the message with "subTag: ".
 */
package com.zenrotor.gamesdk.util;

import android.app.Application;
import android.util.Log;

/** Logs under the game's package name once init has named it. */
public class Logger {
    private static String tag = "ZenroTor";

    public static void init(Application application) {
        tag = application.getPackageName();
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(String subTag, String msg) {
        Log.e(tag, subTag + ": " + msg);
    }

    public static void d(String msg) {
        Log.d(tag, msg);
    }

    public static void d(String subTag, String msg) {
        Log.d(tag, subTag + ": " + msg);
    }
}
