/*
 * Chains the plugin update check and the loader build, so load is true only when both succeed; a
 * failed check skips loading entirely.
 */
package com.zenrotor.gamesdk.inner;

import com.zenrotor.gamesdk.dl.DLHostLinkPluginManager;
import com.zenrotor.gamesdk.dl.PluginUpdater;
import com.zenrotor.gamesdk.util.Logger;

/** Gets the plugins ready: extracted (or updated), then loaded. Runs off the main thread. */
public class ZenroTorDL {
    private static final ZenroTorDL instance = new ZenroTorDL();

    public static ZenroTorDL getInstance() {
        return instance;
    }

    public boolean load() {
        try {
            return PluginUpdater.getInstance().checkPluginIsOK() && DLHostLinkPluginManager.getInstance().loadPlugins();
        } catch (RuntimeException e) {
            Logger.e("load plugin: " + e);
            return false;
        }
    }
}
