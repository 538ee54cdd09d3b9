/*
 * Wraps one named, app-private preferences file, reached through the application context so no
 * caller context is needed. Missing keys read as null or false. Writes go through apply.
 */
package com.cn.belnotix.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.belnotix.baselib.CNApp;

/**
 * One private SharedPreferences file of the application.
 */
public class PrefsUtil {
    private final SharedPreferences prefs;

    public PrefsUtil(String file) {
        prefs = CNApp.getApp().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is missing.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees them; the disk
        // write happens later.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * False when the key is missing.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
