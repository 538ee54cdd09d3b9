/*
 * Picks and creates the app's working folders for the image cache, temporary files and downloads.
 * It also names a temp image, formats byte sizes and empties folders. getInstance creates the
 * single instance on first use. Its constructor chooses public external storage when that is
 * mounted and write permission is granted, and folders under the app's external cache otherwise.
 */
package com.renvolio.classcourse.student.util;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.renvolio.classcourse.student.MyApp;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 功能：保存图片缓存和拍照后的图片
 */
public class FileCache {

    private File cacheRoot;
    private File tmpDir;

    /**
     * 下载和创建文件夹
     */
    private File downloadDir;

    /**
     * 图片缓存
     */
    private File imgCacheDir;
    private static FileCache instance = null;

    private FileCache() {
        try {
            // If getExternalCacheDir returns null, the later cacheRoot.exists() call throws and
            // the catch swallows it, so no folder is created. The three folder fields are already
            // set by that point.
            cacheRoot = MyApp.getInstance().getExternalCacheDir();
            int permission = MyApp.getInstance().getPackageManager().checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    MyApp.getInstance().getPackageName());
            boolean canSDWrite = permission == PackageManager.PERMISSION_GRANTED;
            if (isExternalStorageMounted() && canSDWrite) {
                imgCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/eon/classcourse/student/imgCache/");
                tmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/eon/classcourse/student/tmp/");
                downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/eon/classcourse/student/download/");
            } else {
                imgCacheDir = new File(cacheRoot, "imgCache");
                tmpDir = new File(cacheRoot, "tmp");
                downloadDir = new File(cacheRoot, "download");
            }

            if (!cacheRoot.exists()) {
                cacheRoot.mkdirs();
            }
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!imgCacheDir.exists()) {
                imgCacheDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FileCache getInstance() {
        if (null == instance) {
            instance = new FileCache();
        }
        return instance;
    }


    public File getTempImageFile() {
        // Every call names the same tmp.jpg, so anything written there replaces the previous file.
        return new File(tmpDir, "tmp.jpg");
    }

    public String getDownloadPath() {
        return downloadDir != null ? downloadDir.getAbsolutePath() : null;
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String formatFileSize(long size) {
        String fileSizeString = "";
        if (size == 0) {
            return fileSizeString;
        }

        // Always two decimals. For example, 512 gives "512.00B", 1536 gives 1536/1024 = 1.5,
        // printed "1.50K", and 1048576 gives "1.00M".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Deletes files depth-first but leaves every folder in place, including dir and its emptied
     * subfolders. listFiles returns null for a missing path or a path that is not a folder, which
     * ends the call.
     */
    public void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                clearDirectory(files[i]);
            } else {
                files[i].delete();
            }
        }
    }

    public void clearTmpDir() {
        clearDirectory(tmpDir);
    }
}
