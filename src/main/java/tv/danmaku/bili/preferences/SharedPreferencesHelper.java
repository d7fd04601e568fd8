package tv.danmaku.bili.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads of a SharedPreferences file. Integer values may be stored as strings (a
 * ListPreference stores "200"); both forms are read.
 */
public class SharedPreferencesHelper {
    private final Context mApplicationContext;
    private final SharedPreferences mSharedPreferences;

    public SharedPreferencesHelper(Context context, SharedPreferences sharedPreferences) {
        mApplicationContext = context.getApplicationContext();
        mSharedPreferences = sharedPreferences;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public int optInteger(int resId, int defValue) {
        return optInteger(mApplicationContext.getString(resId), defValue);
    }

    /**
     * defValue when the key is missing or its value is no integer.
     */
    public int optInteger(String key, int defValue) {
        Object value = mSharedPreferences.getAll().get(key);
        if (value instanceof Integer)
            return (Integer) value;
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public boolean optBoolean(int resId, boolean defValue) {
        return mSharedPreferences.getBoolean(mApplicationContext.getString(resId), defValue);
    }
}
