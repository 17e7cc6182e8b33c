/*
 * The library's log facade over android.util.Log. Debug output (debug, d) is written only while
 * debugAble(true) is in force, which also sets needLog for the callers that gate their own
 * logging; info and error output is always written.
 */
package com.example.lib_bridging_gift.utils.log;

import android.util.Log;

public class PLog {

    public static boolean needLog = false;

    public static void debugAble(boolean able) {
        needLog = able;
    }

    public static void debug(String tag, String msg) {
        if (needLog) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
