/*
 * Stand-in for Tencent's MMKV (served, but its native code cannot load on a desktop JVM): the
 * members SP calls, kept in the app's SharedPreferences. As in MMKV, a null string removes the key.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context sContext;
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        return context.getFilesDir().getPath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return new MMKV(sContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    /**
     * Unlike MMKV, which stores the value at once and returns itself, each put here returns an
     * uncommitted SharedPreferences editor. Nothing is saved until the caller calls apply or
     * commit.
     */
    public SharedPreferences.Editor putString(String key, String value) {
        return value == null ? preferences.edit().remove(key) : preferences.edit().putString(key, value);
    }

    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value);
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        return preferences.edit().putInt(key, value);
    }

    public SharedPreferences.Editor putLong(String key, long value) {
        return preferences.edit().putLong(key, value);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
