/*
 * Builds the single shared class loader over the plugin files found in the HUOSDKV_8 folder of the
 * app's external files directory. The loader stays null until loadPlugins has returned true, and
 * ZenroTorCore reads it through getPluginClassLoader to create the plugin core.
 */
package com.zenrotor.gamesdk.dl;

import android.content.Context;
import android.text.TextUtils;

import com.zenrotor.gamesdk.inner.InnerSdkManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Holds the class loader over the plugin files that PluginUpdater extracted. */
public class DLHostLinkPluginManager {
    private static final DLHostLinkPluginManager instance = new DLHostLinkPluginManager();
    private ClassLoader pluginClassLoader;

    public static DLHostLinkPluginManager getInstance() {
        return instance;
    }

    public ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /** Makes the loader, the pre-class plugins first in type order; false when no plugin file is there. */
    public boolean loadPlugins() {
        Context context = InnerSdkManager.getInstance().getAppContext();
        File pluginDir = new File(context.getExternalFilesDir(""), SdkPluginInfoManager.HUOSDKV_8);
        // The linked set keeps the pre-class names first and drops a name that appears in both
        // maps.
        Set<String> names = new LinkedHashSet<>(SdkPluginInfoManager.getPreClassSdks().values());
        names.addAll(SdkPluginInfoManager.getLocalSdkPluginInfo().keySet());
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(pluginDir, name);
            // Names with no file on disk are skipped, so a partial set still gets a loader.
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            return false;
        }
        // Paths are joined as, for example, "/x/a:/x/b". The SDK's own loader is the parent, so
        // plugin classes resolve SDK classes through it.
        pluginClassLoader = new DexClassLoader(TextUtils.join(File.pathSeparator, paths),
                context.getCodeCacheDir().getAbsolutePath(), null, DLHostLinkPluginManager.class.getClassLoader());
        return true;
    }
}
