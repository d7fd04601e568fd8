/*
 * Binds the danmaku text style preference on a PreferenceActivity: the constructor finds it by
 * resource key, attaches a change listener and shows the summary for the stored style.
 * parsePrefValue and toValidPrefValue turn stored strings into -1, 0, 1 or 2, so getPrefValue
 * yields one of those four for any caller. The listener only refreshes the summary from each new
 * value and accepts every change.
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

public class DanmakuTextStylePrefBinder {
    public static DanmakuTextStylePrefBinder setupPrefBinder(PrefBinderEnv binderEnv_) {
        return new DanmakuTextStylePrefBinder(binderEnv_);
    }

    protected DanmakuTextStylePrefBinder(PrefBinderEnv binderEnv_) {
        this.mWeakActivity = new WeakReference<PreferenceActivity>(binderEnv_.mPrefActivity);
        // A screen without this key leaves mPreference null; no listener is then set and no
        // summary is shown.
        this.mPreference = binderEnv_.mPrefActivity.findPreference(getPrefKey(binderEnv_.mPrefActivity));

        if (null != this.mPreference) {
            this.mPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
            // Fills in the summary for the stored style before any change.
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
     * Called before the new value is saved, so the summary is built from newValue_ rather than
     * read back from SharedPreferences.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference_, Object newValue_) {
            Activity activity = mWeakActivity.get();
            if (null != activity) {
                // Only strings are parsed; other values leave the summary unchanged.
                if (null != newValue_ && newValue_ instanceof String) {
                    String strPrefValue = (String) newValue_;
                    int intPrefValue = parsePrefValue(strPrefValue);
                    refresh(activity, intPrefValue);
                }
            }
            // Returning true lets the framework save the change even when the activity is gone.
            return true;
        }
    };

    public static int getPrefValue(Context context, SharedPreferences pref) {
        // An unset key reads as -1, the auto style.
        String modeString = pref.getString(getPrefKey(context),
                "-1");
        int mode = parsePrefValue(modeString);
        return mode;
    }

    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_danmaku_text_style);
    }

    public final static int parsePrefValue(String prefValue) {
        int retValue = -1;
        // Text that fails to parse, null included, keeps -1; a number is clamped next, so "3"
        // becomes -1 while "0" stays 0.
        try {
            retValue = Integer.valueOf(prefValue);
        } catch (NumberFormatException e) {
        }
        retValue = toValidPrefValue(retValue);
        return retValue;
    }

    // -1: auto, 0: none, 1: shadow, 2: thick stroke; anything else falls back to auto
    public final static int toValidPrefValue(int oldValue_) {
        int newValue_ = oldValue_;
        switch (newValue_) {
            case -1:
            case 0:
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
     * When called directly with an unclamped number, anything outside 0 to 2, such as 5, still
     * gets the auto summary.
     */
    public final static String getPrefSummaryByValue(Context context_, int intValue) {
        String retValue = null;
        switch (intValue) {
            case 0:
                retValue = context_.getString(R.string.pref_summary_danmaku_text_none);
                break;
            case 1:
                retValue = context_.getString(R.string.pref_summary_danmaku_text_shadow);
                break;
            case 2:
                retValue = context_.getString(R.string.pref_summary_danmaku_text_thick_stroke);
                break;
            default:
                retValue = context_.getString(R.string.pref_summary_danmaku_text_auto);
                break;
        }
        return retValue;
    }

    /**
     * Held weakly, so the listener does not keep the activity alive; once the activity is
     * collected, summary updates stop.
     */
    private WeakReference<PreferenceActivity> mWeakActivity;
    private Preference mPreference;
}
