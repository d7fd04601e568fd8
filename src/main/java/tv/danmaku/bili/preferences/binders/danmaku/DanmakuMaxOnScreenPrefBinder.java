/*
 * Binds the on-screen danmaku limit preference on a PreferenceActivity in the same way as the
 * other list binders: look it up by key, show a summary for the stored value, and refresh it from
 * each new value. Values are stored as strings and parsed to int without clamping; only unparsable
 * text becomes -1. The summary then sorts the number into one of five bands.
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

public class DanmakuMaxOnScreenPrefBinder {
    public static DanmakuMaxOnScreenPrefBinder setupPrefBinder(PrefBinderEnv binderEnv_) {
        return new DanmakuMaxOnScreenPrefBinder(binderEnv_);
    }

    protected DanmakuMaxOnScreenPrefBinder(PrefBinderEnv binderEnv_) {
        this.mWeakActivity = new WeakReference<PreferenceActivity>(binderEnv_.mPrefActivity);
        // findPreference gives null when the screen lacks this key, and the binder then does
        // nothing.
        this.mPreference = binderEnv_.mPrefActivity.findPreference(getPrefKey(binderEnv_.mPrefActivity));

        if (null != this.mPreference) {
            this.mPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            refresh(binderEnv_.mPrefActivity, binderEnv_.mSharedPreferences);
        }
    }

    private void refresh(Context context_, SharedPreferences sharedPreferences) {
        int modeValue = getPrefValue(context_, sharedPreferences);
        refresh(context_, modeValue);
    }
    private void refresh(Context context_, int intPrefValue) {
        String strPrefSummary = getPrefSummaryByValue(context_, intPrefValue);
        if (null != this.mPreference)
            mPreference.setSummary(strPrefSummary);
    }

    /**
     * Called before the new value is saved, so the summary comes from newValue_; returning true
     * lets the save go ahead.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference_, Object newValue_) {
            Activity activity = mWeakActivity.get();
            if (null != activity) {
                if (null != newValue_ && newValue_ instanceof String) {
                    String strPrefValue = (String) newValue_;
                    int intPrefValue = parsePrefValue(strPrefValue);
                    refresh(activity, intPrefValue);
                }
            }
            return true;
        }
    };

    public static int getPrefValue(Context context, SharedPreferences pref) {
        // String.valueOf(-1) is "-1", so an unset key reads as -1, the auto band.
        String modeString = pref.getString(getPrefKey(context),
                String.valueOf(-1));
        int mode = parsePrefValue(modeString);
        return mode;
    }

    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_danmaku_max_on_screen);
    }

    /**
     * Any integer text is kept as it is, so "30" gives 30 and "-5" gives -5; only text that fails
     * to parse, null included, gives -1.
     */
    public final static int parsePrefValue(String prefValue) {
        int retValue = -1;
        try {
            retValue = Integer.valueOf(prefValue);
        } catch (NumberFormatException e) {
        }
        return retValue;
    }

    public final static String getPrefSummaryByValue(Context context_, int intValue) {
        String retValue = null;
        // Bands are tested in order, so each value takes the first band it fits: -1 or less is
        // auto, 0 to 15 is few, 16 to 40 is normal, 41 to 100 is many, and above 100 is unlimited;
        // for example, 40 is normal and 41 is many.
        if (intValue <= -1)
            retValue = context_.getString(R.string.pref_summary_danmaku_max_on_screen_auto);
        else if (intValue <= 15)
            retValue = context_.getString(R.string.pref_summary_danmaku_max_on_screen_few);
        else if (intValue <= 40)
            retValue = context_.getString(R.string.pref_summary_danmaku_max_on_screen_normal);
        else if (intValue <= 100)
            retValue = context_.getString(R.string.pref_summary_danmaku_max_on_screen_many);
        else
            retValue = context_.getString(R.string.pref_summary_danmaku_max_on_screen_unlimited);
        return retValue;
    }

    private WeakReference<PreferenceActivity> mWeakActivity;
    private Preference mPreference;
}
