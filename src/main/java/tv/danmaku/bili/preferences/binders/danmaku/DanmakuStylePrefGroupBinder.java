/*
 * Returns the key of the danmaku style category, taken from a string resource; it reads no value.
 */
package tv.danmaku.bili.preferences.binders.danmaku;

import android.content.Context;

import com.bilibili.tv.R;

public class DanmakuStylePrefGroupBinder {
    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_category_key_danmaku_style);
    }
}
