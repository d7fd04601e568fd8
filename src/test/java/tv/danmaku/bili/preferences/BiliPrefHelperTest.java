/*
 * Checks that BiliPrefHelper reads integer player preferences whether they were stored as strings
 * or as ints. It also checks that a stored string that is not a number yields the auto surface
 * format. Robolectric supplies the real default SharedPreferences and the app's string resources
 * for the keys.
 */
package tv.danmaku.bili.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bilibili.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BiliPrefHelperTest {
    @Test
    public void integerPreferencesStoredAsStringsAreRead() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        BiliPrefHelper helper = new BiliPrefHelper(context, prefs);
        // commit() writes synchronously, so the helper's reads below already see all three values.
        prefs.edit().putString(context.getString(R.string.pref_player_mediaSource_key), "200")
                .putInt(context.getString(R.string.pref_player_codecMode_key), 2)
                .putString(context.getString(R.string.pref_player_voutSurfaceFormat_key), "x").commit();
        assertEquals(200, helper.getPref_Player_MediaSource());
        assertEquals(2, helper.getPref_Player_CodecMode());
        assertEquals(BiliPref.Pref_Player_VoutSurfaceFormat_Auto, helper.getPref_Player_VoutSurfaceFormat());
    }
}
