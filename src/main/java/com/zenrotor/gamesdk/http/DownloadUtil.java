/*
 * Runs HttpUtils.downloadFile on the shared thread pool, saving into the app's internal files
 * folder, and turns its chunk reports into a percentage. All listener calls come from the pool
 * thread, not the main thread.
 */
package com.zenrotor.gamesdk.http;

import android.content.Context;

import com.zenrotor.gamesdk.util.HttpUtils;
import com.zenrotor.gamesdk.util.ThreadPoolUtil;

import java.io.File;

/** Downloads a file into the app's files folder off the main thread. */
public class DownloadUtil {
    private static final DownloadUtil instance = new DownloadUtil();

    public interface DownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static DownloadUtil get() {
        return instance;
    }

    public void download(Context context, String url, String fileName, DownloadListener listener) {
        File file = new File(context.getFilesDir(), fileName);
        ThreadPoolUtil.THREAD_POOL_EXECUTOR.execute(() -> {
            // A one-element array, so the lambda can add to a running byte count.
            long[] done = {0};
            boolean ok = HttpUtils.downloadFile(url, file.getAbsolutePath(), (size, total) -> {
                done[0] += size;
                if (total > 0) {
                    // Reported only when the length is known; for example, 4096 of 16384 bytes
                    // gives 25.
                    listener.onDownloading((int) (done[0] * 100 / total));
                }
            });
            if (ok) {
                listener.onDownloadSuccess(file.getAbsolutePath());
            } else {
                // The partial file is deleted before the failure is reported.
                file.delete();
                listener.onDownloadFailed();
            }
        });
    }
}
