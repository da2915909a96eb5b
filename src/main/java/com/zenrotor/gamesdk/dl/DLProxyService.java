/*
 * Stands in as a real Android Service for a service that lives in a plugin. onCreate builds an
 * implementation object from the plugin class loader, and every lifecycle callback is then
 * forwarded by reflection to mRemoteService, the object handed in through attach. onBind and
 * onStartCommand call init on that implementation with the incoming intent while mRemoteService is
 * still null, so the target is set up from the first intent that arrives. Reflection failures are
 * only printed, and the host callbacks still run.
 */
package com.zenrotor.gamesdk.dl;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.zenrotor.gamesdk.util.Logger;
import com.zenrotor.gamesdk.util.ReflectUtils;

public class DLProxyService extends Service implements DLAttachable {

    private static final String TAG = "DLProxyService";

    /**
     * Receives the forwarded callbacks; only attach assigns it, so it stays null until the plugin
     * side calls attach.
     */
    protected Object mRemoteService;
    /**
     * Built in onCreate; stays null if the plugin class cannot be loaded or constructed.
     */
    private Object impl;

    /**
     * Entry point through which the plugin side supplies the object that later lifecycle calls are
     * forwarded to.
     */
    @Override
    public void attach(Object proxy) {
        mRemoteService = proxy;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "DLProxyService onBind");
        // init runs only while no target exists, so later binds reuse the target set up by the
        // first one.
        if(mRemoteService == null){
            try {
                ReflectUtils.reflect(impl).method("init", intent);
            } catch (ReflectUtils.ReflectException e) {
                e.printStackTrace();
            }
        }

        try {
            // Hands back the plugin's binder; a failed call returns null, which leaves the client
            // without a binding.
            return (IBinder)ReflectUtils.reflect(mRemoteService).method("onBind", intent).get();
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onConfigurationChanged", newConfig);
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "DLProxyService onConfigurationChanged");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The implementation is constructed with this service as its argument, through the
            // plugin manager's class loader; bind and start calls depend on impl being set here.
            impl = ReflectUtils.reflect("com.zenrotor.dl.dl.internal.DLServiceProxyImpl", DLHostLinkPluginManager.getInstance().getPluginClassLoader()).newInstance(this).get();
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "DLProxyService onCreate");
    }

    @Override
    public void onDestroy() {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onDestroy");
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onDestroy();
        Logger.d(TAG, "DLProxyService onDestroy");
    }

    @Override
    public void onLowMemory() {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onLowMemory");
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onLowMemory();
        Logger.d(TAG, "DLProxyService onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onRebind", intent);
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onRebind(intent);
        Logger.d(TAG, "DLProxyService onRebind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.d(TAG, "DLProxyService onStartCommand " + this.toString());
        if(mRemoteService == null){
            try {
                ReflectUtils.reflect(impl).method("init", intent);
            } catch (ReflectUtils.ReflectException e) {
                e.printStackTrace();
            }
        }
        super.onStartCommand(intent, flags, startId);
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onStartCommand", intent, flags, startId)
                    .get();
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY is returned whatever the plugin's onStartCommand yields, so the system
        // does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onTaskRemoved", rootIntent);
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
        Logger.d(TAG, "DLProxyService onTaskRemoved");
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            ReflectUtils.reflect(mRemoteService)
                    .method("onTrimMemory", level);
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        super.onTrimMemory(level);
        Logger.d(TAG, "DLProxyService onTrimMemory");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "DLProxyService onUnbind");
        super.onUnbind(intent);
        try {
            // The plugin's answer decides whether onRebind follows later; if reflection fails, the
            // host's own onUnbind result is used instead.
            return (boolean)ReflectUtils.reflect(mRemoteService).method("onUnbind", intent).get();
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
            return super.onUnbind(intent);
        }
    }
}
