// Stand-in for Aria's DownloadTarget (not served by any registry here).
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One URL to download. {@link #start()} fetches it over HTTP on a background thread into the file
 * path and reports progress and the end to every registered proxy on the main thread.
 */
public class DownloadTarget {

    private static final String TAG = "Aria";

    private final String url;
    private String filePath;

    DownloadTarget(String url) {
        this.url = url;
    }

    /**
     * @param filePath where the downloaded file is written; missing folders are created
     * @return this target
     */
    public DownloadTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Starts the download. The file is written straight to the path; a partly written file is
     * deleted when the download fails. Callbacks: onTaskRunning on each new percent, then
     * onTaskComplete. A failed download is logged and reports nothing more.
     */
    public void start() {
        final DownloadTask task = new DownloadTask(url, filePath);
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(task, main);
                } catch (IOException | RuntimeException e) {
                    // This stub only logs a failure; Aria itself reports a failed task to its
                    // listeners.
                    Log.w(TAG, "Download failed: " + url, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadReceiver.dispatchComplete(task);
                    }
                });
            }
        }, "aria-download");
        thread.setDaemon(true);
        thread.start();
    }

    private static void download(final DownloadTask task, Handler main) throws IOException {
        if (task.url == null || task.filePath == null) {
            throw new IOException("No url or file path");
        }
        File target = new File(task.filePath);
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            long total = connection.getContentLength();
            long done = 0;
            int reported = -1;
            Runnable running = new Runnable() {
                @Override
                public void run() {
                    DownloadReceiver.dispatchRunning(task);
                }
            };
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        task.percent = percent;
                        main.post(running);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // This stub deletes the partial file, so a later start begins again from zero;
                // Aria keeps a partial download and resumes it.
                target.delete();
                throw e;
            }
            task.percent = 100;
            main.post(running);
        } finally {
            connection.disconnect();
        }
    }
}
