/*
 * Loads pictures into ImageViews on a small shared pool of worker threads and sets them on the
 * main thread. loadImage records in PENDING the URL each view is waiting for. The worker decodes
 * the picture through decode, which calls download for http(s). The main-thread callback applies
 * the bitmap only if the view still waits for that same URL. Because the pool and PENDING are
 * static, every AvatarLoader instance shares them.
 */
package com.cn.belnotix.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures (avatars, covers, file icons) into ImageViews. The placeholder is shown at once;
 * the picture is read off the main thread from a local path or an http(s) URL and set on the view
 * on the main thread, unless the view has been given another URL meanwhile (recycled list rows).
 * Any failure keeps the placeholder.
 */
public class AvatarLoader {
    /**
     * Used for both the connect and the read timeout, so one request can take up to 15 s in each
     * phase.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * Three threads at most, so extra loads queue. The threads are daemon threads so they never
     * hold the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AvatarLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The URL each view waits for; read and written on the main thread only.
     */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private final Handler mainHandler;

    public AvatarLoader(Context context) {
        // Taken from the context's main looper, so results reach the main thread whichever thread
        // built the loader.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Keeps whatever the view shows until the picture arrives.
     */
    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, 0);
    }

    /**
     * @param placeholder drawable resource shown first and kept on failure; 0 for none
     */
    public void loadImage(final ImageView imageView, final String url, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        // An empty URL drops any earlier wait for this view, so a load still in flight for it is
        // discarded when it finishes.
        if (!StringUtils.isNotEmpty(url)) {
            PENDING.remove(imageView);
            return;
        }
        // The latest call for a view replaces the URL it waits for, so only the last requested
        // picture can land.
        PENDING.put(imageView, url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                // On failure nothing is posted, and the placeholder and the PENDING entry stay as
                // they are.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row asks for A and is then recycled and asks for B. When A's
                        // bitmap arrives, PENDING holds B, so A is thrown away.
                        if (url.equals(PENDING.get(imageView))) {
                            PENDING.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread; null on any failure.
     */
    private static Bitmap decode(String url) {
        try {
            // The lower-cased copy is used only to test the scheme. The original string is what
            // gets downloaded or opened, so case-sensitive paths survive.
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                byte[] data = download(url);
                return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            }
            return BitmapFactory.decodeFile(lower.startsWith("file://") ? url.substring("file://".length()) : url);
        } catch (Exception | OutOfMemoryError e) {
            BaseUtils.log("AvatarLoader failed for " + url + ": " + e);
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 counts as failure and yields null, so the placeholder
            // stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BaseUtils.log("AvatarLoader HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // The whole body is buffered in memory before decoding.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including after the early return for a bad status.
            connection.disconnect();
        }
    }
}
