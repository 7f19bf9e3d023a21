/*
 * Routes all debug and error logging through one static on/off switch and a single fixed tag; the
 * wrapper methods only forward to debug or error.
 */
package com.pelderix.ads;

import android.util.Log;

public class AdLogger {
    /**
     * Starts true, so messages are written until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean value) {
        // Logged without checking the flag and before it changes, so disabling still writes this
        // one line.
        Log.d("adt_at", (value ? "enable" : "disable") + " logger");
        enabled = value;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("adt_at", message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (enabled) {
            Log.d("adt_at", message, throwable);

        }
    }

    public static void logMessage(String message) {
        debug(message);
    }

    public static void logTagged(String tag, String message) {
        debug(tag + " " + message);
    }

    public static void logThrowable(String message, Throwable throwable) {
        error(message, throwable);
    }
}
