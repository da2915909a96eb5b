/*
 * Reads "<package>.cert.pem" from the internal files folder as UTF-8 and hands it to
 * DeviceOaid.read. A non-empty result is stored under LocalApi.KEY_OAID in SPUtils.
 */
package com.zenrotor.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenrotor.gamesdk.util.local.LocalApi;
import com.zenrotor.stubs.oaid.DeviceOaid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HuoPhoneUtil {

    /** Reads the OAID with the app's downloaded cert and stores it; null when none is given. */
    public static String getOaid(Context context) {
        String cert = null;
        try {
            cert = FileIOUtils.readFile2String(new FileInputStream(
                    new File(context.getFilesDir(), context.getPackageName() + ".cert.pem")), "utf-8");
        } catch (IOException e) {
            Logger.e("getOaid: no cert, " + e);
        }
        // The read still happens without a cert, with null passed in.
        String oaid = DeviceOaid.read(cert);
        if (!TextUtils.isEmpty(oaid)) {
            SPUtils.getInstance().put(LocalApi.KEY_OAID, oaid, true);
        }
        // Returned even when null or empty, so callers see exactly what DeviceOaid gave.
        return oaid;
    }
}
