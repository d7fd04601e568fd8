/*
 * Typed getters for player and logging preferences, plus a one-time migration of a legacy quality
 * setting. Each getter passes the resource id of its key string and a default from BiliPref to an
 * inherited opt method. The default is returned when the preference is absent. updatePreference
 * must run against the same SharedPreferences that the getters read, and it only fills keys that
 * are not yet set.
 */
package tv.danmaku.bili.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.tv.R;

public final class BiliPrefHelper extends SharedPreferencesHelper {
    /**
     * Binds the helper to the package-wide default preferences file opened by BiliPreferences.
     * Settings written here are therefore seen by other readers of that file.
     */
    public static BiliPrefHelper getDefaultHelper(Context context) {
        SharedPreferences pref = BiliPreferences.getDefaultSharedPreferences(context);
        return new BiliPrefHelper(context, pref);
    }

    public BiliPrefHelper(Context context, SharedPreferences sharedPreferences) {
        super(context, sharedPreferences);
    }

    /**
     * Returns one of 0, 100 or 200 from BiliPref. When nothing is stored, the result is Auto (0).
     */
    public int getPref_Player_MediaSource() {
        return optInteger(R.string.pref_player_mediaSource_key, BiliPref.Pref_Player_MediaSource_Auto);
    }

    public int getPref_Player_CodecMode() {
        return optInteger(R.string.pref_player_codecMode_key, BiliPref.Pref_Player_CodecMode_Auto);
    }
    public boolean getPref_Player_CodecAndroidMediaPlayer() {
        return optBoolean(R.string.pref_player_codecAndroidMediaPlayer_key, BiliPref.Pref_Player_CodecAndroidMediaPlayer_Default);
    }
    public boolean getPref_Player_CodecVLCMediaCodecDirect() {
        return optBoolean(R.string.pref_player_codecVLCMediaCodecDirect_key, BiliPref.Pref_Player_CodecVLCMediaCodecDirect_Default);
    }
    public boolean getPref_Player_CodecVLCMediaCodec() {
        return optBoolean(R.string.pref_player_codecVLCMediaCodec_key, BiliPref.Pref_Player_CodecVLCMediaCodec_Default);
    }
    public boolean getPref_Player_CodecVLCOpenMaxIL() {
        return optBoolean(R.string.pref_player_codecVLCOpenMaxIL_key, BiliPref.Pref_Player_CodecVLCOpenMaxIL_Default);
    }
    public int getPref_Player_FFmpegSkipLoopFilter() {
        return optInteger(R.string.pref_player_ffmpegSkipLoopFilter_key, BiliPref.Pref_Player_FFmpegSkipLoopFilter_DiscardAuto);
    }

    public int getPref_Player_VoutSurfaceFormat() {
        return optInteger(R.string.pref_player_voutSurfaceFormat_key, BiliPref.Pref_Player_VoutSurfaceFormat_Auto);
    }

    public boolean getPref_Player_AoutOpenSLES() {
        // This default is a literal rather than a BiliPref constant, so it is false here.
        return optBoolean(R.string.pref_player_aoutOpenSLES_key, false);
    }

    public boolean getPref_Logcat() {
        return optBoolean(R.string.pref_logcat_key, false);
    }

    /**
     * Converts a stored legacy ChooseVideoQuality code into the media-source and codec-mode keys.
     * Existing values under the new keys are left as they are.
     */
    public void updatePreference() {
        Context appContext = getApplicationContext();
        SharedPreferences sp = getSharedPreferences();

        // Without the legacy key there is nothing to migrate, so this returns with no writes.
        if (sp.contains(BiliPref.DeprecatedKey_ChooseVideoQuality)) {
            int qualityType = optInteger(BiliPref.DeprecatedKey_ChooseVideoQuality, -1);
            // Only codes above zero reach the mapping. A stored 0, or a fallback of -1, produces
            // no writes.
            if (qualityType > 0) {
                int strOfMediaSource = 0;
                int strOfCodecMode = 0;
                // Worked example: LowSW (4) maps to media source 100 and codec mode 1. HighV2HW
                // (2) maps to 200 and 2.
                switch (qualityType) {
                    case BiliPref.DeprecatedPref_ChooseVideoQuality_LowAuto:
                        strOfMediaSource = BiliPref.Pref_Player_MediaSource_Auto;
                        strOfCodecMode = BiliPref.Pref_Player_CodecMode_Auto;
                        break;
                    case BiliPref.DeprecatedPref_ChooseVideoQuality_HighAuto:
                        strOfMediaSource = BiliPref.Pref_Player_MediaSource_HighQuality;
                        strOfCodecMode = BiliPref.Pref_Player_CodecMode_Auto;
                        break;
                    case BiliPref.DeprecatedPref_ChooseVideoQuality_HighV2HW:
                        strOfMediaSource = BiliPref.Pref_Player_MediaSource_HighQuality;
                        strOfCodecMode = BiliPref.Pref_Player_CodecMode_VLCHW;
                        break;
                    case BiliPref.DeprecatedPref_ChooseVideoQuality_SysHW:
                        strOfMediaSource = BiliPref.Pref_Player_MediaSource_HighQuality;
                        strOfCodecMode = BiliPref.Pref_Player_CodecMode_AndroidHW;
                        break;
                    case BiliPref.DeprecatedPref_ChooseVideoQuality_LowSW:
                        strOfMediaSource = BiliPref.Pref_Player_MediaSource_LowQuality;
                        strOfCodecMode = BiliPref.Pref_Player_CodecMode_VLCSW;
                        break;
                }

                String prefKey;
                // The editor is created only when a key actually needs writing. This way a run
                // where both keys already exist commits nothing.
                SharedPreferences.Editor editor = null;

                prefKey = appContext.getString(R.string.pref_player_mediaSource_key);
                if (!sp.contains(prefKey)) {
                    if (editor == null) {
                        editor = sp.edit();
                    }
                    // The code is written as its decimal string, for example "200", not as an int.
                    editor.putString(prefKey, String.valueOf(strOfMediaSource));
                }

                prefKey = appContext.getString(R.string.pref_player_codecMode_key);
                if (!sp.contains(prefKey)) {
                    if (editor == null) {
                        editor = sp.edit();
                    }
                    editor.putString(prefKey, String.valueOf(strOfCodecMode));
                }

                // Both writes go out in a single synchronous commit.
                if (editor != null) {
                    editor.commit();
                }
            }
        }
    }
}
