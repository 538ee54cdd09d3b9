/*
 * Static helpers for threading, logging and opening files or images in other apps. previewImage
 * and openFile both derive a MIME type with getMimeType, which uses getExtension. They turn the
 * string into a Uri with toUri and hand both to startView, which fires an ACTION_VIEW intent. When
 * no app can handle it, startView shows a toast instead of crashing.
 */
package com.cn.belnotix.baselib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cn.belnotix.baselib.CNApp;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the app; the app's AppUtils extends this class.
 */
public class BaseUtils {
    private static final String TAG = "CNBaseLib";

    /**
     * Used when MimeTypeMap knows nothing about an extension.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Keys are lower case because getExtension always lower-cases the extension before lookup.
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
    }

    /**
     * Runs the action now on the main thread, or posts it there from any other thread.
     */
    public static void runOnMain(Runnable action) {
        // On the main thread the action runs synchronously, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public static void log(String msg) {
        // String.valueOf makes a null message log as "null" instead of failing.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Shows an image in whatever viewer the system offers. A URL is passed as is, a local path as
     * a file Uri.
     */
    public static void previewImage(Context context, String urlOrPath) {
        String type = getMimeType(urlOrPath);
        if (!type.startsWith("image/")) {
            type = "image/*";
        }
        startView(context, toUri(urlOrPath), type);
    }

    /**
     * Opens a file (or URL) with the app registered for its MIME type.
     */
    public static void openFile(Context context, String path) {
        startView(context, toUri(path), getMimeType(path));
    }

    /**
     * The MIME type from the path's extension (query and fragment ignored), falling back to a
     * small table and then to the wildcard type.
     */
    public static String getMimeType(String path) {
        String ext = getExtension(path);
        if (ext.isEmpty()) {
            return "*/*";
        }
        // The platform table is asked first; the local table only fills its gaps.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = MIME_TYPES.get(ext);
        }
        return type != null ? type : "*/*";
    }

    /**
     * The application's versionName, or "" when the manifest gives none.
     */
    public static String getVersionName() {
        // Reads from the application context returned by CNApp.getApp, so no caller context is
        // needed.
        Context app = CNApp.getApp();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives "gz" and "name." gives "". Locale.ROOT
        // keeps lower-casing the same on every device locale.
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Anything with a scheme ("http://", "file://", ...) is parsed; a plain path becomes a file Uri.
     */
    private static Uri toUri(String urlOrPath) {
        if (urlOrPath == null) {
            return Uri.EMPTY;
        }
        // "://" anywhere in the string counts as a scheme.
        if (urlOrPath.contains("://")) {
            return Uri.parse(urlOrPath);
        }
        return Uri.fromFile(new File(urlOrPath));
    }

    private static void startView(Context context, Uri uri, String type) {
        if (context == null) {
            // A null context falls back to the application context.
            context = CNApp.getApp();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        if (!(context instanceof Activity)) {
            // A non-Activity context cannot start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log("no viewer for " + uri + " (" + type + ")");
            ToastUtil.show("没有可以打开该文件的应用！");
        }
    }
}
