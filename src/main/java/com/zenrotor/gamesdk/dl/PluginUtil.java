/*
 * Copies a fixed APK from assets into the app's files directory and builds a DexClassLoader over
 * it, using a plugin folder as the optimized dex output directory.
 */
package com.zenrotor.gamesdk.dl;

import android.app.Application;
import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluginUtil {
    private static final String PLUGIN_NAME = "testplugin-debug.apk";

    /**
     * Streams the asset in 1 KB chunks, overwriting any existing file at outPathName.
     */
    private static void copyPlugin(Context context, String outPathName) throws IOException {
        InputStream assetsInput = context.getAssets().open(PLUGIN_NAME);
        FileOutputStream pluginOutput = new FileOutputStream(outPathName);
        int size = -1;
        byte[] buffer = new byte[1024];
        while((size = assetsInput.read(buffer)) != -1){
            pluginOutput.write(buffer, 0, size);
        }
        if(assetsInput != null){
            assetsInput.close();
        }
        pluginOutput.close();
    }

    public static ClassLoader load(Application application) {
        ClassLoader classLoader = null;
        String pluginPath = application.getFilesDir().getAbsolutePath() + File.separator + PLUGIN_NAME;
        String pluginDexPath = application.getFilesDir().getAbsolutePath() + File.separator + "plugin" + File.separator;
        File dexFile = new File(pluginDexPath);
        // Ensures plugin is a directory: a plain file with that name is deleted and replaced by
        // one.
        if (!dexFile.exists()) {
            dexFile.mkdir();
        } else {
            if (!dexFile.isDirectory()) {
                dexFile.delete();
                dexFile.mkdir();
            }
        }
        try {
            copyPlugin(application,pluginPath);
            // The parent is the parent of the app's own class loader, so plugin classes are not
            // resolved through the app's classes; any failure is printed and null is returned.
            classLoader = new DexClassLoader(pluginPath,
                    pluginDexPath, null, application.getClassLoader().getParent());
        } catch (Exception e){
            e.printStackTrace();
        }
        return classLoader;
    }
}
