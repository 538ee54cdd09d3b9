package com.cn.belnotix.baselib.permission;

/**
 * Outcome of a PermissionHelper check.
 */
public interface PermissionCallback {
    /**
     * @param permissions every permission the helper asked for, all of them granted
     */
    void onGranted(String[] permissions);

    /**
     * @param message the explanation attached to the first permission that was refused
     */
    void onDenied(String message);
}
