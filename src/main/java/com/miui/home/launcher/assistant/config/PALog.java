/*
 * Logs through android.util.Log, passing each message through String.valueOf. Also offers a single
 * shared stopwatch: start() stores the elapsed-realtime clock, and end() logs the difference under
 * the PALog tag. The stopwatch is one static field, so overlapping start and end pairs, on any
 * thread, overwrite each other's start time.
 */
package com.miui.home.launcher.assistant.config;

import android.os.SystemClock;
import android.util.Log;

/**
 * Static logger over android.util.Log. A null message is logged as "null", because Log refuses a
 * null message.
 */
public class PALog {
    private static final String TAG = "PALog";
    /**
     * Start of the span timed by start() and end(String).
     */
    private static long sStartTime = 0;

    private PALog() {
    }

    public static boolean isDebug() {
        // Only reports Debug.DBG; the logging methods here log whether or not it is set.
        return Debug.DBG;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void start() {
        // elapsedRealtime keeps counting during deep sleep, so a timed span includes any time the
        // device slept.
        sStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Logs the time since the last start(), labelled, e.g. "Music cost 12ms".
     */
    public static void end(String label) {
        Log.d(TAG, label + " cost " + (SystemClock.elapsedRealtime() - sStartTime) + "ms");
    }
}
