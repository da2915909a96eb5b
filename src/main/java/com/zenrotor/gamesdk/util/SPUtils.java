/*
 * Each getInstance call opens the named private SharedPreferences file of the application context
 * held by InnerSdkManager, so that manager must already have its context before first use. Reads
 * and writes go straight to that file, and nothing is cached here.
 */
package com.zenrotor.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrotor.gamesdk.inner.InnerSdkManager;

/** SharedPreferences of the game's application, by file name. */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = InnerSdkManager.getInstance().getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as the empty string instead of null.
        return sp.getString(key, "");
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * With isCommit, the write reaches disk before returning, on the calling thread. Otherwise
     * apply updates memory at once and writes to disk in the background.
     */
    public void put(String key, String value, boolean isCommit) {
        SharedPreferences.Editor editor = sp.edit().putString(key, value);
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
