/*
 * Reads a boolean preference under a key taken from a string resource, returning false when the
 * key is unset.
 */
package tv.danmaku.bili.preferences.binders;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.tv.R;

import tv.danmaku.bili.preferences.BiliPreferences;

public class ResolveBiliCdnPlayPrefBinder {
    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_resolve_bili_cdn_play);
    }

    public static boolean getPrefValue(Context context, SharedPreferences pref) {
        boolean ret = pref.getBoolean(getPrefKey(context),
                false);
        return ret;
    }

    /**
     * This form reads from the default SharedPreferences of BiliPreferences, so callers without a
     * preferences object get the same value.
     */
    public static boolean getPrefValue(Context context) {
        SharedPreferences pref = BiliPreferences.getDefaultSharedPreferences(context);
        return getPrefValue(context ,pref);
    }
}
