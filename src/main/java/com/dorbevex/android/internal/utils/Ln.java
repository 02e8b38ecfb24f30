/*
 * Forwards each call unchanged to android.util.Log at the matching level (debug, warning or
 * error), passing the throwable on in the three-argument form so that its stack trace is logged.
 */
package com.dorbevex.android.internal.utils;

import android.util.Log;

/**
 * The SDK's logging.
 */
public final class Ln {

    private Ln() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
