/*
 * Wraps one preference key and reads or writes its value with the SharedPreferences accessor
 * picked by the value's runtime class: Boolean, String, Float, Integer or Long. A value of any
 * other class matches no branch, so getPrefValue returns null and setPrefValue returns false
 * without writing.
 */
package tv.danmaku.bili.preferences.binders;

import android.content.Context;
import android.content.SharedPreferences;

public class SimplePrefBinder {
    public static SimplePrefBinder newBinder(String prefKey) {
        return new SimplePrefBinder(prefKey);
    }

    /**
     * The key is resolved from the string resource once, when the binder is created.
     */
    public static SimplePrefBinder newBinder(Context context, int prefkeyResId) {
        return newBinder(context.getString(prefkeyResId));
    }

    public SimplePrefBinder(String prefKey) {
        this.mPrefKey = prefKey;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPrefValue(Context context, SharedPreferences pref, T defValue) {
        T ret = null;

        String prefKey = getPrefKey();
        // defValue picks the getter, so it must not be null; for example, an Integer 5 calls
        // getInt(key, 5) and comes back boxed. If the stored value has another type, the getter
        // throws ClassCastException.
        Class<?> clz = defValue.getClass();
        if (clz == Boolean.class) {
            ret = (T) Boolean.valueOf(pref.getBoolean(prefKey, (Boolean) defValue));
        } else if (clz == String.class) {
            ret = (T) pref.getString(prefKey, (String) defValue);
        } else if (clz == Float.class) {
            ret = (T) Float.valueOf(pref.getFloat(prefKey, (Float) defValue));
        } else if (clz == Integer.class) {
            ret = (T) Integer.valueOf(pref.getInt(prefKey, (Integer) defValue));
        } else if (clz == Long.class) {
            ret = (T) Long.valueOf(pref.getLong(prefKey, (Long) defValue));
        }

        return ret;
    }

    public <T> boolean setPrefValue(Context context, SharedPreferences pref, T value_) {
        boolean ret = false;

        String prefKey = getPrefKey();
        // value_ must not be null; each branch opens its own editor and returns the flag from its
        // commit.
        Class<?> clz = value_.getClass();
        if (clz == Boolean.class) {
            ret = pref.edit().putBoolean(prefKey, (Boolean) value_).commit();
        } else if (clz == String.class) {
            ret = pref.edit().putString(prefKey, (String) value_).commit();
        } else if (clz == Float.class) {
            ret = pref.edit().putFloat(prefKey, (Float) value_).commit();
        } else if (clz == Integer.class) {
            ret = pref.edit().putInt(prefKey, (Integer) value_).commit();
        } else if (clz == Long.class) {
            ret = pref.edit().putLong(prefKey, (Long) value_).commit();
        }

        return ret;
    }

    public final String getPrefKey() {
        return this.mPrefKey;
    }

    private String mPrefKey;
}
