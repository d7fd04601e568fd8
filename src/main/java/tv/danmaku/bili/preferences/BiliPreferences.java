/*
 * Opens the app's default private preferences file and wraps it with its Context. A nested Helper
 * offers static lookups of individual settings, which other classes here use to reach that same
 * file.
 */
package tv.danmaku.bili.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import tv.danmaku.android.util.Assure;
import tv.danmaku.bili.preferences.binders.Choose3rdPlayerPrefBinder;

public class BiliPreferences {
	public static final String TAG = BiliPreferences.class.getName();

	private Context mContext;
    private SharedPreferences mSharedPreferences;

	/**
	 * The file name comes from the package name, so every caller with the same package shares one
	 * file. The context must be non-null.
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context context, int mode) {
        Assure.checkNotNull(context);
		SharedPreferences ret = context.getSharedPreferences(getDefaultSharedPreferenceName(context), mode);
		return ret == null ? null : ret;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getDefaultSharedPreferences(context, Context.MODE_PRIVATE);
    }

    private static String getDefaultSharedPreferenceName(Context context) {
        // For example, the package "com.bilibili.tv" gives "com.bilibili.tv_preferences". This
        // matches the name Android's PreferenceManager uses for default preferences.
        return new StringBuilder(context.getPackageName()).append("_preferences").toString();
    }

    protected BiliPreferences(Context context, SharedPreferences preferences) {
        Assure.checkNotNull(context);
        Assure.checkNotNull(preferences);

        mContext = context;
        mSharedPreferences = preferences;
    }

    public static class Helper {
		/**
		 * Returns true without reading any stored preference.
		 */
		public static boolean getPrefValue_ForceLandscape(Context context)
		{
			return true;
		}
		
		/**
		 * Reads from the default file and passes the interpretation of the stored value to
		 * Choose3rdPlayerPrefBinder.
		 */
		public static ComponentName getPrefValue_Choose3rdPlayer(Context context) {
			SharedPreferences pref = BiliPreferences.getDefaultSharedPreferences(context);
			return Choose3rdPlayerPrefBinder.getPrefValue(context, pref);
		}
	}

    public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}
	
}
