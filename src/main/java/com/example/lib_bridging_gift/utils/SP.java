/*
 * Key-value persistence on MMKV's default instance, built lazily once from the application
 * context; each store writes one typed value and each getter reads it back with a fixed default.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 替换SharedPreference
 */
public class SP {
    private final MMKV mmkv;

    private SP(Context context) {
        // MMKV must be initialized before defaultMMKV is called, so these two lines keep this
        // order.
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
    }

    private static SP sp;

    //单例
    public static SP get() {
        if (sp == null) {
            //使用Application Context，避免持有Activity导致内存泄露
            sp = new SP(Environment.GetAppContext());
        }
        return sp;
    }

    /**
     * 存储
     */
    public void store(String key, String value) {
        mmkv.putString(key, value).apply();
    }

    public void store(String key, boolean value) {
        mmkv.putBoolean(key, value).apply();
    }


    public void store(String key, int value) {
        mmkv.putInt(key, value).apply();
    }

    public String get(String key) {
        // A missing key returns the default given here, as the other getters return false, 0 or
        // 0L.
        return mmkv.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mmkv.getBoolean(key, false);
    }

    public int getInt(String key) {
        return mmkv.getInt(key, 0);
    }

    public void store(String key, long value) {
        mmkv.putLong(key, value).apply();
    }

    public long getLong(String key) {
        return mmkv.getLong(key, 0L);
    }

    public void clear(String key) {
        mmkv.putString(key, null).apply();
    }


}
