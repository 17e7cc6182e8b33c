/*
 * The library's log facade over com.orhanobut.logger's Logger, with the caller's tag as
 * Logger.t(tag), so the adapters added to Logger format and print its lines.
 * Logger prints only through those adapters. Debug output (debug, d) is handed on only while
 * debugAble(true) is in force, which also sets needLog for the callers that gate their own logging;
 * info and error output is always handed on.
 */
package com.example.lib_bridging_gift.utils.log;

import com.orhanobut.logger.Logger;

public class PLog {

    public static boolean needLog = false;

    public static void debugAble(boolean able) {
        needLog = able;
    }

    public static void debug(String tag, String msg) {
        if (needLog) {
            Logger.t(tag).d(msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i(msg);
    }

    public static void e(String tag, String msg) {
        Logger.t(tag).e(msg);
    }
}
