/*
 * Forwards activity lifecycle calls and error reports to MobclickAgent. Each lifecycle call
 * switches SDK debug mode off first. Error reports are dropped when the context is null or the tag
 * is in the ignore map. Otherwise they are prefixed with "[tag] ". Three stack-trace methods
 * report either the throwable itself, its direct cause, or the deepest cause in the chain.
 */
package tv.danmaku.bili.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

public class UMengHelper {
    public static void onPause(Activity activity) {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onPause(activity);
    }

    public static void onResume(Activity activity) {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onResume(activity);
    }

    public static final String ETAG_DOWN = "down";
    public static final String ETAG_DOWN_UNKNOWN = "down_unknown";
    public static final String ETAG_DOWN_ABORT = "down_abort";
    public static final String ETAG_DOWN_LIMIT = "down_limit";
    public static final String ETAG_DOWN_NO_SPACE = "down_no_space";
    public static final String ETAG_DOWN_METERED_NETWORK = "down_metered_network";
    public static final String ETAG_VIDEO_VIEW_SURFACE_CHANGED = "video_view_surface_changed";
    public static final String ETAG_LOGIN = "login";

    /**
     * Only the keys are read, through containsKey. The stored true values play no part, so a key
     * added with false would still be suppressed.
     */
    public static final HashMap<String, Boolean> sIngnoreTagMaps = new HashMap<String, Boolean>() {
        private static final long serialVersionUID = -2036795593626319597L;
        {
            put(ETAG_DOWN, true);
            put(ETAG_DOWN_ABORT, true);
            put(ETAG_DOWN_LIMIT, true);
            put(ETAG_DOWN_UNKNOWN, true);
            put(ETAG_DOWN_NO_SPACE, true);
            put(ETAG_DOWN_METERED_NETWORK, true);
        }
    };

    /**
     * Null, empty or unlisted tags are enabled. For example, "login" gives true and "down" gives
     * false.
     */
    public static boolean isTagEnabled(String etag) {
        if (TextUtils.isEmpty(etag) || !sIngnoreTagMaps.containsKey(etag))
            return true;

        return false;
    }

    public static void reportError(Context context, String error) {
        if (context != null)
            MobclickAgent.reportError(context, error);
    }

    /**
     * For example, etag "login" with error "e" is reported as "[login] e".
     */
    public static void reportError(Context context, String etag, String error) {
        if (context != null && isTagEnabled(etag))
            MobclickAgent.reportError(context, "[" + etag + "] " + error);
    }

    public static void reportErrorStackTrace(Context context, String etag, Throwable e) {
        // The tag check happens once here. The finished text then goes through the two-argument
        // reportError, so no second check or prefix is added.
        if (context != null && e != null && isTagEnabled(etag)) {
            StringWriter stWriter = new StringWriter();
            PrintWriter prWriter = new PrintWriter(stWriter);
            try {
                prWriter.write("[");
                // String.valueOf makes a null tag appear as "[null] " instead of throwing.
                prWriter.write(String.valueOf(etag));
                prWriter.write("] ");
                e.printStackTrace(prWriter);
                reportError(context, stWriter.toString());
            } finally {
                IOUtils.closeQuietly(prWriter);
                IOUtils.closeQuietly(stWriter);
            }
        }
    }

    /**
     * Goes one level down only, and falls back to e when it has no cause. e must not be null,
     * because getCause is called on it before any check.
     */
    public static void reportCauseStackTrace(Context context, String etag, Throwable e) {
        Throwable cause = e.getCause();
        reportErrorStackTrace(context, etag, cause != null ? cause : e);
    }

    public static void reportFinalCauseStackTrace(Context context, String etag, Throwable e) {
        Throwable finalCause = e;
        Throwable cause = e.getCause();
        // Follows getCause links until one returns null. For example, A caused by B caused by C
        // reports C, and an exception with no cause reports itself.
        while (cause != null) {
            finalCause = cause;
            cause = cause.getCause();
        }
        reportErrorStackTrace(context, etag, finalCause);
    }
}
