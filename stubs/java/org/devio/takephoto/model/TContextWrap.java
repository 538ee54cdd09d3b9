// Stand-in for TakePhoto's TContextWrap (not served by any registry here).
package org.devio.takephoto.model;

import android.app.Activity;

/**
 * The activity a permission check runs against.
 */
public class TContextWrap {

    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
