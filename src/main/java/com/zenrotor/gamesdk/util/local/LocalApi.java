/*
 * A singleton that holds no state of its own. Every getter reopens the default SPUtils file, so a
 * value is read from preferences on each call.
 */
package com.zenrotor.gamesdk.util.local;

import com.zenrotor.gamesdk.util.SPUtils;

/** Values the SDK keeps on this device. */
public class LocalApi {
    public static final String KEY_OAID = "oaid";
    public static final String KEY_OAID_READING = "oaid_reading";
    private static final LocalApi instance = new LocalApi();

    public static LocalApi getInstance() {
        return instance;
    }

    /** The stored OAID, empty when none has been read. */
    public String getOaid() {
        return SPUtils.getInstance().getString(KEY_OAID);
    }

    /** Whether the OAID may be read; on unless turned off. */
    public boolean getOaidReading() {
        return SPUtils.getInstance().getBoolean(KEY_OAID_READING, true);
    }
}
