/*
 * Checks a fixed list of runtime permissions and asks the system only for the ones still missing.
 * checkPermissions either reports success at once or starts the system request.
 * onRequestPermissionsResult must then be fed the activity's answer, and it ends in exactly one
 * onGranted or onDenied call. The permissions array and messageResIds are parallel: index i of one
 * belongs to index i of the other. getMessage uses that pairing to turn a refused permission into
 * text.
 */
package com.cn.belnotix.baselib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a fixed set of permissions and asks for the missing ones. Subclasses name the
 * permissions and, by the same index, the string resource explaining each one.
 */
public class PermissionHelper implements PermissionHandler {
    /**
     * The request code of this helper's system dialog; answers to other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x5A1;

    private final Activity activity;
    private final PermissionCallback callback;
    private final String[] permissions;
    /**
     * May be null or shorter than permissions; a permission without an entry here falls back to
     * its own name in getMessage.
     */
    private final int[] messageResIds;

    protected PermissionHelper(Activity activity, PermissionCallback callback, String[] permissions,
                               int[] messageResIds) {
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions;
        this.messageResIds = messageResIds;
    }

    /**
     * Reports onGranted at once when nothing is missing; otherwise asks the system for the
     * missing permissions, whose answer arrives through onRequestPermissionsResult.
     */
    @Override
    public void checkPermissions() {
        // Only missing permissions are requested, so the system never asks again for one already
        // granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Reports the whole list, not just the checked ones, matching what the result path
            // passes.
            callback.onGranted(permissions);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * All granted: onGranted with every permission of this helper. Otherwise onDenied with the
     * message of the first refused one. An empty answer (the dialog was interrupted) counts as a
     * refusal of the first permission still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // No answer to rely on, so the current grant state is read again and the first permission
        // still missing decides the refusal.
        if (grantResults == null || grantResults.length == 0) {
            for (String permission : this.permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(getMessage(permission));
                    return;
                }
            }
            callback.onGranted(this.permissions);
            return;
        }
        // grantResults is indexed like the permissions parameter, the missing subset that was
        // requested, not this.permissions. Example: the helper holds [CAMERA, STORAGE] and CAMERA
        // is already granted, so only STORAGE is requested. grantResults[0] then refers to
        // STORAGE, and getMessage finds it at index 1 and uses messageResIds[1].
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(getMessage(permissions[i]));
                return;
            }
        }
        callback.onGranted(this.permissions);
    }

    /**
     * The message matched to the permission by its index in this helper's list; the permission's
     * own name when no message is given for it.
     */
    private String getMessage(String permission) {
        // Finds the permission by name, since its index in the request may differ from its index
        // here.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                if (messageResIds != null && i < messageResIds.length) {
                    return activity.getString(messageResIds[i]);
                }
                // The permission was found but has no message, so the search stops and its name is
                // returned.
                break;
            }
        }
        return permission;
    }
}
