/*
 * Wraps the TakePhoto library so a subclass can get an image from the gallery or the camera,
 * optionally cropped to a square and always compressed, and receive it in onTakeResult on the UI
 * thread. Gallery picks go straight to TakePhoto, while camera requests first pass through the
 * camera permission helper and only start capture in onGranted. The pickWithCrop flag is the state
 * shared between the request methods and onGranted, so it is written before each permission check.
 * TakePhoto's own permission checks run through invoke and onRequestPermissionsResult, and
 * onDestroy deletes the temporary and compressed images.
 */
package com.renvolio.classcourse.student.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.util.FileCache;
import com.renvolio.classcourse.student.common.RequestCameraPermissionHelper;

import java.io.File;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * 拍照，相册基础类
 */
public abstract class BasePhotoActivity extends BaseActivity implements PermissionCallback,
        TakePhoto.TakeResultListener, InvokeListener {

    /**
     * 图片文件
     */
    private File photoFile;

    /**
     * 是否需要裁切
     */
    private boolean pickWithCrop;

    /**
     * Created lazily by getTakePhoto; every path here uses that getter, so the instance is always
     * the one wrapped by the invocation handler.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call whose permission check returned WAIT, so onRequestPermissionsResult
     * can hand it back to handlePermissionsResult.
     */
    private InvokeParam invokeParam;
    private RequestCameraPermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its saved state before the base activity's onCreate runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The helper gets this activity as its PermissionCallback, so its result comes back
        // through onGranted and onDenied below.
        permissionHelper = new RequestCameraPermissionHelper(this, this);
        setPermissionHandler(permissionHelper);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the onCreate call so TakePhoto's state survives activity recreation.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeSuccess(final TResult result) {
        // Keeps the compressed file; onDestroy uses its parent folder to clear the compression
        // cache.
        photoFile = new File(result.getImage().getCompressPath());
        // Posted to the UI thread so onTakeResult implementations can update views directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTakeResult(result);
            }
        });
    }

    @Override
    public void takeFail(TResult result, final String msg) {
        // The failure message from TakePhoto is shown as a toast on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public void takeCancel() {

    }

    /**
     * 获取图片回调
     */
    public abstract void onTakeResult(TResult result);

    /**
     * 从相册选择
     */
    protected void pickFromGallery() {
        // Cleared even though no crop is wanted, so the flag never carries over from an earlier
        // cropped request.
        pickWithCrop = false;
        configCompress(getTakePhoto());
        getTakePhoto().onPickFromGallery();
    }

    /**
     * 从相册选择，带裁切功能
     */
    protected void pickFromGalleryWithCrop() {
        pickWithCrop = true;
        configCompress(getTakePhoto());
        // The crop output goes to the shared temp image file, which onDestroy removes along with
        // the temp folder.
        Uri uri = Uri.fromFile(FileCache.getInstance().getTempImageFile());
        getTakePhoto().onPickFromGalleryWithCrop(uri, buildCropOptions());
    }

    /**
     * 从相机获取
     */
    protected void requestCamera() {
        // The crop flag is set before the permission check because capture starts later, in
        // onGranted, which reads it.
        pickWithCrop = false;
        permissionHelper.checkPermissions();
    }

    /**
     * 从相机获取，带裁切功能
     */
    protected void requestCameraWithCrop() {
        // With the flag true, onGranted starts capture with the square crop.
        pickWithCrop = true;
        permissionHelper.checkPermissions();
    }

    /**
     * 创建裁切选项
     *
     * @return 裁切选项
     */
    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // An aspect of 800 by 800 reduces to 1:1, a square crop frame.
        builder.setAspectX(800).setAspectY(800);
        // False means the crop used is not TakePhoto's own crop screen.
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * @return TakePhoto
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binding through TakePhotoInvocationHandler makes TakePhoto calls pass through
            // invoke, which runs the library's permission check first.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result is remembered, and a later WAIT replaces it.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any exception while TakePhoto handles the returned intent becomes a toast instead of
            // a crash.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ToastUtil.show(R.string.error_ctrl_system);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the stored invokeParam so the call that waited on permission is handled with the
        // new result.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onGranted(String[] permissions) {
        // Capture starts for each CAMERA entry in the array; other permissions granted alongside
        // are ignored.
        for (String permission : permissions) {
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
                // Each pick path sets compression right before starting, so every result comes
                // back compressed.
                configCompress(getTakePhoto());
                Uri uri = Uri.fromFile(FileCache.getInstance().getTempImageFile());
                // 拍照，按需裁切
                if (pickWithCrop) {
                    getTakePhoto().onPickFromCaptureWithCrop(uri, buildCropOptions());
                } else {
                    getTakePhoto().onPickFromCapture(uri);
                }
            }
        }
    }

    @Override
    public void onDenied(String permission) {
        // 授权失败
    }

    /**
     * 压缩配置
     *
     * @param takePhoto TakePhoto
     */
    private void configCompress(TakePhoto takePhoto) {
        // 配置压缩参数
        int maxSize = 200 * 1024; // 最大的存储空间
        // 200 * 1024 = 204800 is the maximum size passed to Luban.
        LubanOptions options = new LubanOptions.Builder().setMaxSize(maxSize).create();
        CompressConfig config = CompressConfig.ofLuban(options);
        // Pixel-dimension compression is turned off; only the Luban size limit is configured.
        config.enablePixelCompress(false);
        takePhoto.onEnableCompress(config, true);
    }

    /**
     * 清理缓存的图片文件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temp folder holds the capture and crop targets handed out by getTempImageFile.
        FileCache.getInstance().clearTmpDir(); // 清理临时文件夹
        // Only the last result's folder is cleared, and only when its path contains the Luban disk
        // cache name.
        if (photoFile != null && photoFile.getAbsolutePath().contains("luban_disk_cache")) {
            FileCache.getInstance().clearDirectory(photoFile.getParentFile()); // 清理图片压缩文件夹
        }
    }

}
