/*
 * Asks for camera and external-storage permissions through the shared PermissionHelper, passing
 * one explanation string resource per permission.
 */
package com.renvolio.classcourse.student.common;

import android.Manifest;
import android.app.Activity;

import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.permission.PermissionHelper;
import com.renvolio.classcourse.student.R;

public class RequestCameraPermissionHelper extends PermissionHelper {
    private static final String[] permissionArrays = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Same length and order as permissionArrays: the camera text first, then the storage text.
     */
    private static final int[] permissionInfo = {
            R.string.open_camera_permit, R.string.open_storage_permit};

    public RequestCameraPermissionHelper(Activity activity, PermissionCallback callback) {
        super(activity, callback, permissionArrays, permissionInfo);
    }
}
