/*
 * Reads a boolean preference keyed by a string resource; unlike the neighbouring binders,
 * getPrefValue defaults to true when the key is unset.
 */
package tv.danmaku.bili.preferences.binders.danmaku;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.tv.R;

public class DanmakuDisableAlphaPrefBinder {
    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_danmaku_disable_alpha);
    }

    public static boolean getPrefValue(Context context, SharedPreferences pref) {
        boolean ret = pref.getBoolean(getPrefKey(context),
                true);
        return ret;
    }
}
