package com.android.taflib.helpers;

import android.util.Log;

/**
 * Static wrappers around android.util.Log; logx writes the stack trace of a caught exception.
 */
public class LogHelper {
    private static final String TAG = "taf";

    /** Receives log lines, for example to collect them for a report. */
    public static abstract class LogCallback {
        public abstract void onLog(String str);
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, String extra) {
        Log.d(tag, msg + " " + extra);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logx(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logx(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
