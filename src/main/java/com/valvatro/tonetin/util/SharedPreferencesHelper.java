/*
 * Reads and writes strings in the app's default SharedPreferences, reached through
 * MyApplication.getInstance(). It therefore works only after the Application's onCreate has run.
 */
package com.valvatro.tonetin.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valvatro.tonetin.MyApplication;

/**
 * 应用默认 SharedPreferences 的读写
 */
public class SharedPreferencesHelper {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, and the new value can be read right away from
        // memory.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
