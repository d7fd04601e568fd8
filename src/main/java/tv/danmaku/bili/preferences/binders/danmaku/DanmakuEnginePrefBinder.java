/*
 * Binds the danmaku engine preference on a PreferenceActivity: the constructor finds it by
 * resource key, attaches a change listener and shows the summary for the stored mode. Stored
 * values are strings that parsePrefValue and toValidPrefValue turn into -1, 1 or 2, so
 * getPrefValue gives any caller a valid mode even from bad data. The listener only refreshes the
 * summary from each new value.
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

public class DanmakuEnginePrefBinder {
    public static DanmakuEnginePrefBinder setupPrefBinder(PrefBinderEnv binderEnv_) {
        return new DanmakuEnginePrefBinder(binderEnv_);
    }

    protected DanmakuEnginePrefBinder(PrefBinderEnv binderEnv_) {
        this.mWeakActivity = new WeakReference<PreferenceActivity>(binderEnv_.mPrefActivity);
        // The screen may lack this key; findPreference then gives null, no listener is attached
        // and no summary is set.
        this.mPreference = binderEnv_.mPrefActivity.findPreference(getPrefKey(binderEnv_.mPrefActivity));

        if (null != this.mPreference) {
            this.mPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            // Shows the summary for the stored mode at once, before any change.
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
     * The framework calls this before saving the new value, so the summary is built from newValue_
     * rather than read from SharedPreferences.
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
            // Returning true lets the change be saved even when the summary was not updated.
            return true;
        }
    };

    public static int getPrefValue(Context context, SharedPreferences pref) {
        // An unset key reads as -1, the auto mode.
        String modeString = pref.getString(getPrefKey(context),
                "-1");
        int mode = parsePrefValue(modeString);
        return mode;
    }

    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_choose_danmaku_engine);
    }

    public final static int parsePrefValue(String prefValue) {
        int retValue = -1;
        // Unparsable text, null included, keeps -1; a number is then clamped, so "7" becomes 7 and
        // then -1, while "2" stays 2.
        try {
            retValue = Integer.valueOf(prefValue);
        } catch (NumberFormatException e) {
        }
        retValue = toValidPrefValue(retValue);
        return retValue;
    }

    // -1: auto, 1: v1, 2: DFM; anything else falls back to auto
    public final static int toValidPrefValue(int oldValue_) {
        int newValue_ = oldValue_;
        switch (newValue_) {
            case -1:
            case 1:
            case 2:
                break;
            default:
                newValue_ = -1;
                break;
        }
        return newValue_;
    }

    /**
     * Any value other than 1 or 2 shows the auto summary, so unclamped input still gets a label.
     */
    public final static String getPrefSummaryByValue(Context context_, int intValue) {
        String retValue = null;
        switch (intValue) {
            case 1:
                retValue = context_.getString(R.string.pref_summary_danmaku_engine_v1);
                break;
            case 2:
                retValue = context_.getString(R.string.pref_summary_danmaku_engine_dfm);
                break;
            default:
                retValue = context_.getString(R.string.pref_summary_danmaku_engine_auto);
                break;
        }
        return retValue;
    }

    /**
     * Held weakly: once the activity is collected, the listener skips the summary update.
     */
    private WeakReference<PreferenceActivity> mWeakActivity;
    private Preference mPreference;
}
