/*
 * Reads a boolean preference whose key comes from a string resource; getPrefValue returns false
 * when the key has never been stored.
 */
package tv.danmaku.bili.preferences.binders;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.tv.R;

public class ScreenOrientationSensorPrefBinder {
    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_screen_orientation_sensor);
    }

    public static boolean getPrefValue(Context context , SharedPreferences pref) {
        boolean ret = pref.getBoolean(getPrefKey(context),
                false);
        return ret;
    }
}
