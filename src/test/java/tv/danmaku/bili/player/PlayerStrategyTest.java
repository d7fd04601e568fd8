/*
 * Checks how the player's media source preference maps to a resolver quality, and how qualities
 * map back to numbers. With nothing stored the quality is Low. Storing "200" under the preference
 * key gives High and an expected quality of 200 in the resolve params. getMediaSourceQuality maps
 * High, Middle and Any to 200, 100 and 0.
 */
package tv.danmaku.bili.player;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bilibili.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.api.mediaresource.MediaOptions;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerStrategyTest {
    @Test
    public void mediaSourcePreferenceChoosesTheQuality() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MediaOptions.Quality.Low, PlayerStrategy.getResolverQuality(context));
        // commit() writes synchronously, so the next read already sees "200".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_player_mediaSource_key), "200").commit();
        assertEquals(MediaOptions.Quality.High, PlayerStrategy.getResolverQuality(context));
        assertEquals(200, PlayerStrategy.createParamsFromPreferences(context).obtainResolveParams().mExpectedQuality);

        assertEquals(200, PlayerStrategy.getMediaSourceQuality(MediaOptions.Quality.High));
        assertEquals(100, PlayerStrategy.getMediaSourceQuality(MediaOptions.Quality.Middle));
        assertEquals(0, PlayerStrategy.getMediaSourceQuality(MediaOptions.Quality.Any));
    }
}
