/*
 * Bundles what a preference binder needs: the preference screen, its SharedPreferences, and a
 * low-profile-device flag that is read once from SystemEvaluation when getBinderEnv builds the
 * instance.
 */
package tv.danmaku.bili.preferences.binders;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import tv.danmaku.bili.SystemEvaluation;

public class PrefBinderEnv {
    public static PrefBinderEnv getBinderEnv(PreferenceActivity activity_, SharedPreferences pref_) {
        PrefBinderEnv instance = new PrefBinderEnv();
        instance.mPrefActivity = activity_;
        instance.mSharedPreferences = pref_;
        instance.mIsLowProfileDevice = SystemEvaluation.isLowProfileDevice();
        return instance;
    }

    /**
     * Protected, so callers outside this package get instances through getBinderEnv.
     */
    protected PrefBinderEnv() {
    }

    public SharedPreferences mSharedPreferences;
    public PreferenceActivity mPrefActivity;
    public boolean mIsLowProfileDevice;
}
