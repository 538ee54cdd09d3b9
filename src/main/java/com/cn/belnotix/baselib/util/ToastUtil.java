package com.cn.belnotix.baselib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cn.belnotix.baselib.CNApp;

/**
 * Short toasts on the application context. A call from a background thread is passed to the main
 * thread, since a Toast needs a Looper.
 */
public class ToastUtil {
    public static void show(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CNApp.getApp(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(final int resId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CNApp.getApp(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
