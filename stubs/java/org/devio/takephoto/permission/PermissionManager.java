// Stand-in for TakePhoto's PermissionManager (not served by any registry here).
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the pick calls. Every onPick... call needs WRITE_EXTERNAL_STORAGE, and
 * the capture calls need CAMERA as well; other calls need none. Missing permissions are requested
 * with this class's own request code, and the host passes the answer to
 * {@link #onRequestPermissionsResult} and then {@link #handlePermissionsResult}.
 */
public class PermissionManager {

    /**
     * The request code of this class's permission requests.
     */
    private static final int REQUEST_CODE = 2003;

    public enum TPermissionType {
        /**
         * Every needed permission is granted.
         */
        GRANTED,
        /**
         * Both the camera and the storage permission were refused.
         */
        DENIED,
        /**
         * A permission request is pending.
         */
        WAIT,
        ONLY_CAMERA_DENIED,
        ONLY_STORAGE_DENIED,
        /**
         * The call needs no permission, or the answer belongs to another request.
         */
        NOT_NEED
    }

    private PermissionManager() {
    }

    /**
     * Checks the permissions the method needs and requests the missing ones.
     *
     * @return GRANTED when all are held, WAIT when a request was made, NOT_NEED for a method that
     * needs none
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String name = method.getName();
        if (!name.startsWith("onPick")) {
            return TPermissionType.NOT_NEED;
        }
        List<String> needed = new ArrayList<>();
        if (name.contains("Capture")) {
            needed.add(Manifest.permission.CAMERA);
        }
        needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /**
     * Reads the answer to a permission request.
     *
     * @return NOT_NEED for another request's answer; otherwise GRANTED, DENIED,
     * ONLY_CAMERA_DENIED or ONLY_STORAGE_DENIED (an empty answer, i.e. a cancelled request,
     * counts as DENIED)
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions,
                                                             int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        boolean cameraDenied = false;
        boolean storageDenied = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                cameraDenied = true;
            } else {
                storageDenied = true;
            }
        }
        if (cameraDenied && storageDenied) {
            return TPermissionType.DENIED;
        }
        if (cameraDenied) {
            return TPermissionType.ONLY_CAMERA_DENIED;
        }
        if (storageDenied) {
            return TPermissionType.ONLY_STORAGE_DENIED;
        }
        return TPermissionType.GRANTED;
    }

    /**
     * Acts on an answer: GRANTED runs the kept call (if any) on its implementation; a refusal
     * reports takeFail with a result without image and a message; WAIT and NOT_NEED do nothing.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type,
                                               InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == null) {
            return;
        }
        String message;
        switch (type) {
            case GRANTED:
                if (invokeParam != null) {
                    run(invokeParam);
                }
                return;
            case ONLY_CAMERA_DENIED:
                message = "没有相机权限，无法拍照";
                break;
            case ONLY_STORAGE_DENIED:
                message = "没有存储权限，无法选择图片";
                break;
            case DENIED:
                message = "没有相机和存储权限";
                break;
            default:
                return;
        }
        if (listener != null) {
            listener.takeFail(TResult.of(null), message);
        }
    }

    private static void run(InvokeParam invokeParam) {
        try {
            invokeParam.getMethod().invoke(invokeParam.getTarget(), invokeParam.getArgs());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
