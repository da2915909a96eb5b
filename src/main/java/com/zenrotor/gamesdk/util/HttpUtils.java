/*
 * Sizes plugin downloads with HEAD requests and streams GET bodies to files in 8 KB reads, calling
 * a listener after each write on the calling thread. The two-argument downloadFile posts each
 * chunk's byte count to InnerSdkManager's mainHandler as an SDK_DOWN_PROGRESS message with the
 * count in arg1. The handler therefore receives chunk sizes rather than totals or percentages.
 */
package com.zenrotor.gamesdk.util;

import android.os.Message;

import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.model.SdkPluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Plugin downloads over HTTP. */
public class HttpUtils {

    /** The sum of the sizes the server reports for the plugins' URLs; 0 when one can't be had. */
    public static int getTotalSize(Map<String, SdkPluginInfo> pluginInfoMap) {
        // For example, 3,000,000 and 2,000,000 bytes give 5,000,000; an empty map gives 0.
        long total = 0;
        for (SdkPluginInfo info : pluginInfoMap.values()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                connection.setRequestMethod("HEAD");
                long size = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLengthLong() : -1;
                connection.disconnect();
                // A missing length (-1) or any non-200 answer zeroes the whole total, not just
                // that entry.
                if (size <= 0) {
                    return 0;
                }
                total += size;
            } catch (IOException e) {
                Logger.e("getTotalSize: " + e);
                return 0;
            }
        }
        // Totals beyond Integer.MAX_VALUE wrap when cast to int.
        return (int) total;
    }

    public interface OnChunkListener {
        void onChunk(int size, long total);
    }

    /** Saves the body at url to path, telling the update dialog each chunk's size. */
    public static boolean downloadFile(String url, String path) {
        return downloadFile(url, path, (size, total) -> {
            // Message.obtain reuses a pooled message instead of allocating one per chunk.
            Message msg = Message.obtain();
            msg.what = InnerSdkManager.SDK_DOWN_PROGRESS;
            msg.arg1 = size;
            InnerSdkManager.getInstance().mainHandler.sendMessage(msg);
        });
    }

    /** Saves the body at url to path; false for an answer other than 200 or a failed transfer. */
    public static boolean downloadFile(String url, String path, OnChunkListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            new File(path).getParentFile().mkdirs();
            // This is -1 when the server sends no length; listeners must handle that, as
            // DownloadUtil does.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    // Runs after the chunk is written, once per read of up to 8192 bytes.
                    listener.onChunk(n, total);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e("downloadFile: " + e);
            return false;
        }
    }
}
