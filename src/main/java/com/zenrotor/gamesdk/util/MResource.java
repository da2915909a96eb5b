/*
 * Splits the name on dots and uses the second part as the resource type and the third as its name
 * within the app's package. Fewer than three parts throws ArrayIndexOutOfBoundsException. An
 * unknown name yields id 0, which getString rejects with Resources.NotFoundException.
 */
package com.zenrotor.gamesdk.util;

import android.content.Context;

import com.zenrotor.gamesdk.inner.InnerSdkManager;

/** Looks resources up by a name such as "R.string.InitializingAndWait". */
public class MResource {

    public static int getIdByName(String name) {
        Context context = InnerSdkManager.getInstance().getAppContext();
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getStringByName(String name) {
        return InnerSdkManager.getInstance().getAppContext().getString(getIdByName(name));
    }
}
