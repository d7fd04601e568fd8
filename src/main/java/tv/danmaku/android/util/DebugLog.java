/*
 * Thin wrappers over android.util.Log. The plain methods pass the message through String.valueOf,
 * so a null message is logged as the text null. The fmt variants format with String.format under
 * Locale.US, then hand off to the plain method of the same level.
 */
package tv.danmaku.android.util;

import android.util.Log;

import java.util.Locale;

public class DebugLog {
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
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

    /**
     * Locale.US keeps number formatting the same whatever the device locale. A format string that
     * doesn't fit its arguments throws IllegalFormatException here, before anything is logged.
     */
    public static void vfmt(String tag, String fmt, Object... args) {
        v(tag, String.format(Locale.US, fmt, args));
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        d(tag, String.format(Locale.US, fmt, args));
    }

    public static void ifmt(String tag, String fmt, Object... args) {
        i(tag, String.format(Locale.US, fmt, args));
    }

    public static void wfmt(String tag, String fmt, Object... args) {
        w(tag, String.format(Locale.US, fmt, args));
    }

    public static void efmt(String tag, String fmt, Object... args) {
        e(tag, String.format(Locale.US, fmt, args));
    }

    public static void printStackTrace(Throwable e) {
        // Logged at warning level under the fixed tag DebugLog, with the stack trace.
        Log.w("DebugLog", e);
    }

    public static void printCause(Throwable e) {
        // Goes down one level only: the direct cause if there is one, else the throwable itself.
        Throwable cause = e.getCause();
        printStackTrace(cause != null ? cause : e);
    }
}
