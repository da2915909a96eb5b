/*
 * Keeps the plugin APKs under the app's external files directory in line with the plugin info
 * lists. checkPluginIsOK first copies bundled plugins out of assets when their stored info or file
 * is missing or differs. It then compares remote info with stored info, posts numbered update
 * notes and the calling thread to the main handler, and waits on that thread until notified. After
 * that it downloads each plugin, checks its MD5 and installs it, saving the shared local info map
 * from SdkPluginInfoManager after each plugin.
 */
package com.zenrotor.gamesdk.dl;

import android.content.res.AssetManager;
import android.os.Message;

import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.model.SdkPluginInfo;
import com.zenrotor.gamesdk.util.FileIOUtils;
import com.zenrotor.gamesdk.util.FileUtils;
import com.zenrotor.gamesdk.util.HttpUtils;
import com.zenrotor.gamesdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUpdater {

    /**
     * Fixed to true, so checkPluginIsOK always extracts from assets first, and that extraction
     * compares MD5 values when versions are equal.
     */
    public final static boolean IS_ONLY_LOCAL = true;



    private static class SingletonHolder {
        private static PluginUpdater instance = new PluginUpdater();
    }

    public static PluginUpdater getInstance() {
        return SingletonHolder.instance;
    }




    /**
     * Copies asset huosdkv8/<pluginName> to <external files dir>/huosdkv8/<pluginName>; the result
     * is what FileIOUtils reports for the write.
     */
    private boolean copyPluginFromAssets(String pluginName) throws IOException {
        AssetManager assetManager = InnerSdkManager.getInstance().getAppContext().getAssets();
        String root = InnerSdkManager.getInstance().getAppContext().getExternalFilesDir("").getAbsolutePath();

        File rootFile = new File(root);
        File pluginFile = new File(rootFile, SdkPluginInfoManager.HUOSDKV_8);

        InputStream inputStream = assetManager.open(SdkPluginInfoManager.HUOSDKV_8 +"/"+pluginName);
        File openFile = new File(pluginFile, pluginName);
        return FileIOUtils.writeFileFromIS(openFile,inputStream);
    }

    /**
     * True when there is no old info, the file <code>.apk is missing, or the new version is
     * higher; false when it is lower. Equal versions check the MD5 only if downAndCheckIsMD5 is
     * set: e.g. both at version 3 with the flag off gives false, while with the flag on a file MD5
     * differing from the new MD5, or a null new MD5, gives true.
     */
    private boolean requireUpdate(SdkPluginInfo oldPluginInfo,
                                  SdkPluginInfo newPluginInfo,
                                  boolean downAndCheckIsMD5) {

        Logger.e("oldPluginInfo=" + oldPluginInfo);
        Logger.e("newPluginInfo=" + newPluginInfo);
        String root = InnerSdkManager.getInstance().getAppContext().getExternalFilesDir("").getAbsolutePath();
        File rootFile = new File(root);
        File pluginFile = new File(rootFile, SdkPluginInfoManager.HUOSDKV_8);
        File localPluginFile = new File(pluginFile, newPluginInfo.getCode() + SdkPluginInfoManager.PLUGIN_FILE_SUFFIX);


        if (oldPluginInfo == null||!localPluginFile.exists()) {

            return true;
        } else {
            if (newPluginInfo.getVersion() < oldPluginInfo.getVersion()) {
                return false;
            } else if (newPluginInfo.getVersion() == oldPluginInfo.getVersion()) {


                if (!downAndCheckIsMD5) {
                    return false;
                }
                String cacheLocalMD5 = FileUtils.getFileMD5ToString(localPluginFile);
                Logger.d(newPluginInfo.getPlugin_name() + " local md5=" + cacheLocalMD5);
                Logger.d("newPluginInfo_md5=" + newPluginInfo.getMd5());
                if (newPluginInfo.getMd5() != null && newPluginInfo.getMd5().equalsIgnoreCase(
                        cacheLocalMD5)) {

                    return false;
                }

            }
        }


        return true;
    }

    /**
     * Returns false only when assets extraction fails; a missing remote list, nothing to update
     * and a failed download all return true, with the outcome posted to the main handler instead.
     */
    public boolean checkPluginIsOK() {

        if (IS_ONLY_LOCAL) {
            if (!ensureLocalSDKExtract()) {
                return false;
            }
        }

        // The current thread is both the lock and the object posted to the main handler, so this
        // must not run on the main thread, or SDK_UPDATE could never be handled while it waits.
        final Thread waitingThread = Thread.currentThread();

        Map<String, SdkPluginInfo> remotePluginInfoMap = SdkPluginInfoManager.getNetSdkPluginInfo();
        if (remotePluginInfoMap == null) {
            Logger.e("update info get fail,wait next open get!");
            return true;
        }

        Map<String, SdkPluginInfo> localPluginInfoMap = SdkPluginInfoManager.getLocalSdkPluginInfo();


        Map<String, SdkPluginInfo> needUpdateMap = new HashMap<>();
        List<String> remindUpdateList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, SdkPluginInfo> remoteSdkPluginInfoEntry : remotePluginInfoMap.entrySet()) {
            SdkPluginInfo sdkPluginInfo = remoteSdkPluginInfoEntry.getValue();
            // Compared without MD5 checks, so only missing info, a missing file or a higher
            // version queues a download.
            if (requireUpdate(localPluginInfoMap.get(remoteSdkPluginInfoEntry.getKey()),
                    sdkPluginInfo,
                    false)) {
                if (!sdkPluginInfo.getUrl().contains("https") && !sdkPluginInfo.getUrl().contains("http")) {
                    sdkPluginInfo.setUrl("http:" + sdkPluginInfo.getUrl());
                }
                needUpdateMap.put(remoteSdkPluginInfoEntry.getKey(), sdkPluginInfo);
                remindUpdateList.add(sdkPluginInfo.getUpdate_desc());

            }
        }

        if (needUpdateMap.size() == 0) {
            Logger.e("无需更新");
            return true;
        }
        int remindSize = remindUpdateList.size();
        // Joins the notes as a numbered list, one per line with no trailing newline, e.g. "1、fix"
        // then "2、new map".
        for (int i = 0; i < remindSize; i++) {
            if (i != remindSize - 1) {
                sb.append(i + 1).append("、").append(remindUpdateList.get(i)).append("\n");
            } else {
                sb.append(i + 1).append("、").append(remindUpdateList.get(i));
            }

        }

        Message msg = new Message();
        msg.what = InnerSdkManager.SDK_DOWN_UPDATE_DESC;
        msg.obj = sb.toString();
        InnerSdkManager.getInstance().mainHandler.sendMessage(msg);

        Message msg2 = new Message();
        msg2.what = InnerSdkManager.SDK_UPDATE;
        msg2.obj = waitingThread;
        InnerSdkManager.getInstance().mainHandler.sendMessage(msg2);

        // Block until the main handler notifies this thread to continue with the download
        synchronized (waitingThread) {
            try {
                // Resumes once the main handler notifies waitingThread; an interrupt is only
                // printed and the download still proceeds.
                waitingThread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // An exception here is treated like a false result: SDK_DOWN_FAIL is posted and the
            // check still returns true.
            if (!ensureDownSDKExtract(localPluginInfoMap, needUpdateMap)) {
                Logger.e("update down get fail,wait next open get!");

                InnerSdkManager.getInstance().mainHandler.sendEmptyMessage(InnerSdkManager.SDK_DOWN_FAIL);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            InnerSdkManager.getInstance().mainHandler.sendEmptyMessage(InnerSdkManager.SDK_DOWN_FAIL);
            return true;
        }


        Logger.d("update plugin is ok!");
        InnerSdkManager.getInstance().mainHandler.sendEmptyMessage(InnerSdkManager.SDK_DOWN_SUCCESS);


        return true;
    }

    /**
     * Downloads each plugin into a freshly emptied cache directory and installs it only if the
     * download succeeded and its MD5 matches the expected value, ignoring case.
     */
    private boolean ensureDownSDKExtract(Map<String, SdkPluginInfo> localPluginInfoMap, Map<String, SdkPluginInfo> needUpdateMap) {
        Logger.e( "down", "local plugin is old" );


        File downLoadCacheFile = InnerSdkManager.getInstance().getAppContext().getCacheDir();
        Logger.e( "down", downLoadCacheFile.getAbsolutePath());
        File downLoadCacheSDKFile = new File( downLoadCacheFile, SdkPluginInfoManager.HUOSDKV_8 );
        Logger.e( "down", downLoadCacheSDKFile.getAbsolutePath());
        // Clearing and recreating the cache directory drops files left by an earlier run before
        // new ones are written.
        FileUtils.deleteDir( downLoadCacheSDKFile );
        downLoadCacheSDKFile.mkdirs();
        Logger.e( "down", "zenroTorV8CacheDir.mkdirs()" );

        String root = InnerSdkManager.getInstance().getAppContext().getExternalFilesDir("").getAbsolutePath();
        File rootFile = new File(root );
        Logger.e( "down", rootFile.getAbsolutePath());
        File downSDKExtractPath = new File( rootFile, SdkPluginInfoManager.HUOSDKV_8 );
        Logger.e( "down", downSDKExtractPath.getAbsolutePath());
        // The summed size goes out as arg1 of SDK_DOWN_ALL_SIZE before any download starts; a
        // total of 0 ends the update as a failure.
        int pluginSize = HttpUtils.getTotalSize(needUpdateMap);
        if(pluginSize == 0) {
            Logger.e( "下载失败", "获取不到更新apk文件" );
            return false;
        }

        Message msg = new Message();
        msg.what = InnerSdkManager.SDK_DOWN_ALL_SIZE;
        msg.arg1 = pluginSize;
        InnerSdkManager.getInstance().mainHandler.sendMessage(msg);

        for (String pluginName : needUpdateMap.keySet()) {
            SdkPluginInfo   newPluginInfo = needUpdateMap.get(pluginName);
            File cacheApk = new File(downLoadCacheSDKFile, pluginName);
            File localPluginFile = new File(downSDKExtractPath, pluginName);

            Logger.d("down","cacheFile:"+cacheApk.getAbsolutePath());
            Logger.d("down","pluginFile:"+localPluginFile.getAbsolutePath());

            Logger.e( "down", "start down" );
            Logger.e( "down", newPluginInfo.getUrl() );
            boolean isDownloaded = HttpUtils.downloadFile(  newPluginInfo.getUrl(),
                    cacheApk.getAbsolutePath());
            Logger.e( "down", "isDownloaded:" + isDownloaded );


            String cacheLocalMD5 = FileUtils.getFileMD5ToString(cacheApk);
            Logger.e( "down", "cache md5:" + cacheLocalMD5 );
            Logger.e( "down", "net md5:" + newPluginInfo.getMd5() );
            boolean isMd5Matched = isDownloaded && cacheLocalMD5 != null && cacheLocalMD5.compareToIgnoreCase(
                    newPluginInfo.getMd5()) == 0;
            Logger.e( "down", "isMd5Matched:" + isMd5Matched );


            boolean isCopied;
            if (isMd5Matched) {
                // The listener returns true, so an existing installed file is always replaced.
                isCopied = FileUtils.copyFile(cacheApk, localPluginFile, new FileUtils.OnReplaceListener() {
                    @Override
                    public boolean onReplace() {
                        return true;
                    }
                });
            } else {
                isCopied = false;
            }
            Logger.e( "down", "isCopied:" + isCopied );

            if (isCopied) {
                // Saved after every installed plugin, so if a later plugin fails and false is
                // returned, earlier ones stay recorded as updated.
                localPluginInfoMap.put(pluginName, newPluginInfo);
                SdkPluginInfoManager.saveSdkPluginInfo(localPluginInfoMap);
                cacheApk.deleteOnExit();
            } else {

                return false;
            }

        }

        return true;
    }

    /**
     * Copies each asset plugin that requireUpdate flags, with MD5 checking on, and saves the local
     * info after each copy; a failed copy or an IOException returns false.
     */
    private boolean ensureLocalSDKExtract() {
        Map<String, SdkPluginInfo> localSdkPluginInfoMap = SdkPluginInfoManager.getLocalSdkPluginInfo();
        Map<String, SdkPluginInfo> assetsSdkPluginInfoMap = SdkPluginInfoManager.getAssetsSdkPluginInfo();

        try {

            for (Map.Entry<String, SdkPluginInfo> assetsSdkPluginInfoEntry : assetsSdkPluginInfoMap.entrySet()) {
                String pluginName = assetsSdkPluginInfoEntry.getKey();
                SdkPluginInfo newPluginInfo = assetsSdkPluginInfoMap.get(pluginName);

                if (!requireUpdate(localSdkPluginInfoMap.get(pluginName), newPluginInfo,
                        IS_ONLY_LOCAL)) {
                    continue;
                }

                if (copyPluginFromAssets(pluginName)) {
                    localSdkPluginInfoMap.put(pluginName, newPluginInfo);
                    SdkPluginInfoManager.saveSdkPluginInfo(localSdkPluginInfoMap);
                } else {

                    return false;
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
