// Stand-in for TakePhoto's InvokeListener (not served by any registry here).
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

/**
 * Asked before each call on the TakePhoto proxy runs.
 */
public interface InvokeListener {

    /**
     * @return {@link PermissionManager.TPermissionType#WAIT} to hold the call back (a permission
     * request is pending); any other value lets it run
     */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
