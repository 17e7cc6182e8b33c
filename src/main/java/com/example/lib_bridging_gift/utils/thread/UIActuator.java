/*
 * Static access to a single Handler created on the main looper at class load, used to post, delay
 * and cancel runnables on the UI thread.
 */
package com.example.lib_bridging_gift.utils.thread;

import android.os.Handler;
import android.os.Looper;

public class UIActuator {

    private static Handler handler;

    static {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void remove(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postSafely(Runnable r) {
        postSafely(r, 0);
    }

    /**
     * Like postDelay but prints and swallows any exception from postDelayed; postSafely(r) uses a
     * zero delay.
     */
    public static void postSafely(Runnable r, long time) {
        try {
            handler.postDelayed(r, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postDelay(Runnable r, long time) {
        handler.postDelayed(r, time);
    }
}
