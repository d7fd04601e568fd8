/*
 * Keeps a single flag in a private "download_service" preferences file. The flag records whether
 * the download service has tasks left. The static getter and setter each open the file through the
 * factory and then read or write the no_tasks key. Every write is committed synchronously.
 */
package tv.danmaku.bili.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import tv.danmaku.android.util.Assure;

public class DownloadServicePreference {
	/**
	 * This file is separate from the package default preferences, so these keys do not mix with
	 * the player settings.
	 */
	private static final String PREFERENCES_FILE = "download_service";

	private static final String PREF_NO_MORE_TASKS = "no_tasks";

	private Context mContext;
	private SharedPreferences mPreferences;

	public static DownloadServicePreference getDownloadServicePreferences(
			Context context) {
		Assure.checkNotNull(context);

		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);

		return preferences == null ? null : new DownloadServicePreference(
				context, preferences);
	}

	protected DownloadServicePreference(Context context,
			SharedPreferences preferences) {
		Assure.checkNotNull(context);
		Assure.checkNotNull(preferences);

		mContext = context;
		mPreferences = preferences;
	}

	/**
	 * Each call opens its own editor and commits synchronously. A write is on disk before the call
	 * returns.
	 */
	private final void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	private final void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		// A new wrapper instance is created on every call. No state is cached between calls.
		return getDownloadServicePreferences(context).mPreferences;
	}

	/**
	 * Returns false until setNoMoreTasks has stored a value.
	 */
	public static boolean getNoMoreTasks(Context context) {
		return getSharedPreferences(context).getBoolean(PREF_NO_MORE_TASKS,
				false);
	}

	public static void setNoMoreTasks(Context context, boolean value) {
		getDownloadServicePreferences(context).setBoolean(PREF_NO_MORE_TASKS,
				value);
	}
}
