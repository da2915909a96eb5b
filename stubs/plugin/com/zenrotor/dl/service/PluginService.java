package com.zenrotor.dl.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** Part of the plugin stand-in: a plugin service that keeps each call it gets. */
public class PluginService extends Service {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        calls.add("onStartCommand " + startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        calls.add("onBind");
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        calls.add("onUnbind");
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        calls.add("onRebind");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        calls.add("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        calls.add("onTrimMemory " + level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        calls.add("onTaskRemoved");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }
}
