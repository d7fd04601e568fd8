/*
 * Binds a boolean danmaku preference on a PreferenceActivity: the constructor finds it by resource
 * key, attaches a change listener, and shows a fixed summary while the value is true and none
 * while it is false. The listener applies the same rule to each incoming value. getPrefValue reads
 * the stored flag and returns false when it is unset.
 */
package tv.danmaku.bili.preferences.binders.danmaku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bilibili.tv.R;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.preferences.binders.PrefBinderEnv;

public class DanmakuHideByDefaultPrefBinder {
    public static DanmakuHideByDefaultPrefBinder setupPrefBinder(PrefBinderEnv binderEnv_) {
        return new DanmakuHideByDefaultPrefBinder(binderEnv_);
    }

    protected DanmakuHideByDefaultPrefBinder(PrefBinderEnv binderEnv_) {
        this.mWeakActivity = new WeakReference<PreferenceActivity>(binderEnv_.mPrefActivity);
        // If the screen has no preference under this key, no listener is attached and no summary
        // is set.
        this.mPreference = binderEnv_.mPrefActivity.findPreference(getPrefKey(binderEnv_.mPrefActivity));

        if (null != this.mPreference) {
            this.mPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            refresh(binderEnv_.mPrefActivity, binderEnv_.mSharedPreferences);
        }
    }

    private void refresh(Context context_, SharedPreferences sharedPreferences) {
        boolean enabled = getPrefValue(context_, sharedPreferences);
        refresh(context_, enabled);
    }

    private void refresh(Context context_, boolean enabled) {
        if (null != this.mPreference) {
            if (enabled) {
                mPreference.setSummary(R.string.pref_summary_danmaku_hide_by_default);
            } else {
                // A null summary clears the text shown under the preference.
                mPreference.setSummary(null);
            }
        }
    }

    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference_, Object newValue_) {
            Activity activity = mWeakActivity.get();
            if (null != activity) {
                // Only Boolean values change the summary; anything else is still accepted by
                // returning true.
                if (null != newValue_ && newValue_ instanceof Boolean) {
                    boolean enabled = ((Boolean) newValue_).booleanValue();
                    refresh(activity, enabled);
                }
            }
            return true;
        }
    };

    public static boolean getPrefValue(Context context, SharedPreferences pref) {
        boolean ret = pref.getBoolean(getPrefKey(context),
                false);
        return ret;
    }

    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_danmaku_hide_by_default);
    }

    /**
     * Held weakly: after the activity is collected, changes are still accepted but the summary
     * stays as it was.
     */
    private WeakReference<PreferenceActivity> mWeakActivity;
    private Preference mPreference;
}
