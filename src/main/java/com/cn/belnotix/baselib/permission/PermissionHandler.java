/*
 * Contract through which CNBaseActivity forwards permission answers and asks whether all
 * permissions are held.
 */
package com.cn.belnotix.baselib.permission;

/**
 * Asks for runtime permissions. Register it on the activity with
 * CNBaseActivity.setPermissionHandler, which forwards the system's answer to
 * onRequestPermissionsResult.
 */
public interface PermissionHandler {
    void checkPermissions();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Whether every permission it asks for is held now.
     */
    boolean isGranted();
}
