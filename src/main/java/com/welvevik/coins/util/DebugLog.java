/*
 * Forwards messages to android.util.Log. debug goes to the debug level, log to info, and warn and
 * error to their own levels. The one-argument forms use the shared tag, and init writes a single
 * info line.
 */
package com.welvevik.coins.util;

import android.util.Log;

/**
 * The app's logging in one place, under one tag unless the caller names its own.
 */
public final class DebugLog {

    private static final String TAG = "Coins";

    private DebugLog() {
    }

    public static void init() {
        Log.i(TAG, "logging started");
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
