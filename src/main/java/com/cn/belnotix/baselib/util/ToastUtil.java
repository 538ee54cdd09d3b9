/*
 * Shows short toasts through the application context from any thread. runOnMain shows them at once
 * on the main thread or posts them there from a worker.
 */
package com.cn.belnotix.baselib.util;

import android.widget.Toast;

import com.cn.belnotix.baselib.CNApp;

/**
 * Short toasts on the application context. A call from a background thread is passed to the main
 * thread, since a Toast needs a Looper.
 */
public class ToastUtil {
    public static void show(final String msg) {
        BaseUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The application context lets the toast outlive the activity that asked for it.
                Toast.makeText(CNApp.getApp(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(final int resId) {
        BaseUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The resource id is resolved against the application context's resources.
                Toast.makeText(CNApp.getApp(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
