/*
 * Resolves play addresses for cids served by StandInServer through MediaResourcesResolver and
 * checks which stream is picked. params() fixes the source to "vupload" and sets the cid and
 * expected quality, and the third resolve argument is passed as given. The upgrade test installs a
 * newer resolver script from the server and checks that the version name, version code and
 * resolving all follow it.
 */
package tv.danmaku.bili.api.mediaresource;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.api.mediaresource.resolver.lua.LuaResolveApi;
import tv.danmaku.bili.api.mdata.BLMDUpgradeClient;
import tv.danmaku.bili.api.mdata.BLMDUpgradeInstaller;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.ResolveException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MediaResourcesResolverTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static ResolveParams params(String cid, int expectedQuality) {
        ResolveParams params = new ResolveParams();
        params.mFrom = "vupload";
        params.mCid = cid;
        params.mExpectedQuality = expectedQuality;
        return params;
    }

    @Test
    public void expectedQualityPicksTheStreamAndListsTheOthers() throws Exception {
        // For cid 50006, expected quality 100 picks the -1 stream and 200 the -2 stream; both
        // entries are listed in mVodIndex either way.
        MediaResource low = MediaResourcesResolver.resolve(mContext, params("50006", 100), 1);
        assertTrue(low.mPlayIndex.mNormalMrl.endsWith("/media/50006-1.mp4"));
        assertEquals(2, low.mVodIndex.mVodList.size());
        MediaResource high = MediaResourcesResolver.resolve(mContext, params("50006", 200), 1);
        assertTrue(high.mPlayIndex.mNormalMrl.endsWith("/media/50006-2.mp4"));
        ResolveParams byTag = params("50006", 200);
        // A type tag outweighs the expected quality: asking for 200 with the low stream's tag
        // still yields the low stream's address.
        byTag.mExpectedTypeTag = low.mPlayIndex.mTypeTag;
        assertEquals(low.mPlayIndex.mNormalMrl, MediaResourcesResolver.resolve(mContext, byTag, 1).mPlayIndex.mNormalMrl);
    }

    @Test
    public void unplayableSourceFailsWithItsCid() {
        try {
            // Cid 50099 cannot be resolved, and the exception message names the cid.
            MediaResourcesResolver.resolve(mContext, params("50099", 0), 2);
            fail();
        } catch (ResolveException e) {
            assertTrue(e.getMessage().contains("50099"));
        }
    }

    @Test
    public void upgradeInstallsTheNewerScript() throws Exception {
        assertEquals("bili-1", LuaResolveApi.getVersionName(mContext));
        // upgradeQuietly(true) returns 2, the client then reports 2 as current, and index 3 of the
        // local version codes reads 2.
        assertEquals(2, BLMDUpgradeInstaller.defaultInstaller(mContext).upgradeQuietly(true));
        assertEquals(2, BLMDUpgradeClient.defaultClient(mContext).getCurrent().mVersion);
        assertEquals("bili-2", LuaResolveApi.getVersionName(mContext));
        assertEquals(2, LuaResolveApi.getLocalVersionCodes(mContext)[3]);
        assertTrue(MediaResourcesResolver.resolve(mContext, params("50006", 200), 1).isPlayable());
    }
}
