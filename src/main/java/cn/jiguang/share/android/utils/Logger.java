/*
 * Thin wrapper over android.util.Log. Each quiet method first asks JCoreInterface for the debug
 * flag and drops the message when it is off, while dd, ww and ee skip the check.
 */
package cn.jiguang.share.android.utils;

import android.util.Log;

import cn.jiguang.api.JCoreInterface;

/**
 * v, d, i, w, e print only in debug mode (JShareInterface.setDebugMode); dd, ww, ee always print.
 */
public class Logger {

    private static boolean debug() {
        // The flag is read on every call, so switching debug mode takes effect from the next
        // message.
        return JCoreInterface.getDebugMode();
    }

    public static void v(String tag, String msg) {
        if (debug()) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable e) {
        if (debug()) {
            Log.v(tag, msg, e);
        }
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (debug()) {
            Log.d(tag, msg, e);
        }
    }

    public static void i(String tag, String msg) {
        if (debug()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug()) {
            Log.e(tag, msg);
        }
    }

    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Used where a failure must reach the log even with debug mode off, such as unreadable
     * settings.
     */
    public static void ee(String tag, String msg) {
        Log.e(tag, msg);
    }
}
