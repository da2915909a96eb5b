/*
 * Holds the plugin's core object, built by reflection from CORE_CLASS through the plugin class
 * loader, and forwards every public method to it by name with the same arguments. Until init has
 * run, core is null and every forwarded call is silently dropped, so init must follow a successful
 * loadPlugins. Return values from the plugin are discarded.
 */
package com.zenrotor.gamesdk.inner;

import android.app.Activity;

import com.zenrotor.gamesdk.dl.DLHostLinkPluginManager;
import com.zenrotor.gamesdk.util.ReflectUtils;

/** Creates the plugin's core object and forwards each call to it; before init a call does nothing. */
public class ZenroTorCore {
    static final String CORE_CLASS = "com.zenrotor.dl.core.SdkCore";
    private static final ZenroTorCore instance = new ZenroTorCore();
    Object core;

    public static ZenroTorCore getInstance() {
        return instance;
    }

    public void init(Activity activity, boolean isApplyPermission) {
        // The plugin's constructor receives the activity, and its class must be in the loader
        // built by loadPlugins.
        core = ReflectUtils.reflect(CORE_CLASS, DLHostLinkPluginManager.getInstance().getPluginClassLoader())
                .newInstance(activity).get();
        // Only the false branch starts up here. With true, startUp is not called and is left to a
        // later callStartUpApi.
        if (isApplyPermission) {
            InnerSdkManager.getInstance().applyPermission();
        } else {
            callStartUpApi();
        }
    }

    private void call(String name, Object... args) {
        if (core != null) {
            // The plugin method is found by this name and these arguments, so a rename or
            // signature change on the plugin side breaks the call.
            ReflectUtils.reflect(core).method(name, args);
        }
    }

    public void callStartUpApi() {
        call("startUp");
    }

    public void showLogin(Activity activity, boolean isShowQuickLogin) {
        call("showLogin", activity, isShowQuickLogin);
    }

    public void loginTap(String json) {
        call("loginTap", json);
    }

    public void loginThird(String json) {
        call("loginThird", json);
    }

    public void logout() {
        call("logout");
    }

    public void switchAccount() {
        call("switchAccount");
    }

    public void setRole(String json) {
        call("setRole", json);
    }

    public void showPay(Activity activity, String json) {
        call("showPay", activity, json);
    }

    public void setFloatInitXY(int x, int y) {
        call("setFloatInitXY", x, y);
    }

    public void showFloatView() {
        call("showFloatView");
    }

    public void removeFloatView() {
        call("removeFloatView");
    }

    public void setScreenOrientation(int orientation) {
        call("setScreenOrientation", orientation);
    }

    public void openUcenter() {
        call("openUcenter");
    }

    public void exitGame() {
        call("exitGame");
    }

    public void recycle() {
        call("recycle");
    }
}
