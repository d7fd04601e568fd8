/*
 * Runs BLAClient against a StandInServer with SiteApi registered. Login keeps a token that later
 * calls use, logout removes it, and repeated wrong passwords return the server's codes.
 */
package tv.danmaku.bili.api2;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.entity.BLAMyInfo;
import tv.danmaku.bili.api2.entity.BLAToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BLAClientTest {
    private StandInServer mServer;
    private BLAClient mClient;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        Context context = RuntimeEnvironment.getApplication();
        mClient = BLAClient.defaultClient(context);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginThenMyInfoThenLogout() throws Exception {
        BLAToken token = mClient.callLogin("alice", "alice-pass");
        assertEquals("1", token.mMid);
        // The token returned by login is also what loadToken returns afterwards.
        assertEquals(token.mAccessKey, mClient.loadToken().mAccessKey);

        BLAMyInfo info = mClient.callMyInfo();
        assertEquals("alice", info.mUName);
        assertEquals("52", info.mCoins);
        assertEquals("alice", mClient.forceLoadMyInfo().mUName);
        // executeAutoLogin works without new credentials and yields the same mid.
        assertEquals("1", mClient.executeAutoLogin().mMid);

        mClient.callLogout();
        // After logout no token is left, so callMyInfo fails with -101.
        assertNull(mClient.loadToken());
        try {
            mClient.callMyInfo();
            fail();
        } catch (BiliApiException e) {
            assertEquals(-101, e.mCode);
        }
    }

    @Test
    public void wrongPasswordsGiveTheServersCodes() {
        // Six wrong tries for bob give -627 five times and then -625, so the failure count carries
        // across calls.
        for (int i = 0; i < 6; i++) {
            try {
                mClient.callLogin("bob", "guess");
                fail();
            } catch (BiliApiException e) {
                assertEquals(i < 5 ? -627 : -625, e.mCode);
            }
        }
    }
}
