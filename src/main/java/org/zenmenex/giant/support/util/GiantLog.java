/*
 * Thin wrappers over android.util.Log that skip null messages and levels below LOG_LV; with LOG_LV
 * at 4, info and error both log, and skipped calls return 0.
 */
package org.zenmenex.giant.support.util;

import android.util.Log;

public class GiantLog {
    public static final boolean DEBUG = true;
    private static int LOG_LV = 4;

    public static int i(String tag, String msg) {
        return msg != null && LOG_LV <= 4 ? Log.i(tag,msg) : 0;
    }

    public static int e(String tag, String msg) {
        return msg != null && LOG_LV <= 6 ? Log.e(tag,msg) : 0;
    }

    public static int e(String tag, Exception e) {
        return e != null && LOG_LV <= 6 ? Log.e(tag,e.toString()) : 0;
    }
}
