package com.telmera.utils;

import android.util.Log;

/**
 * Wrapper around android.util.Log. Debug and info lines are written only while the debug switch
 * is on; errors are always written.
 */
public final class LogUtil {

    private static boolean sDebug = true;

    private LogUtil() {
    }

    public static void setBuildConfigDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug) Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
