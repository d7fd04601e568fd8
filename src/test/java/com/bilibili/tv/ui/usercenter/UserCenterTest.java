/*
 * Covers the user centre and its screens: logging in from the login tile, merging server and local
 * watch history, paging through followed bangumi, and what history and bangumi show without an
 * account. open() starts a screen, settles and returns its texts. AppRule supplies the driver,
 * context and server.
 */
package com.bilibili.tv.ui.usercenter;

import android.content.Intent;

import com.bilibili.tv.AppRule;
import com.bilibili.tv.R;
import com.bilibili.tv.app.VideoHistoryDBStorage;
import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.ui.usercenter.followbangumi.FollowBangumiActivity;
import com.bilibili.tv.ui.usercenter.videohistory.VideoHistoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @Rule
    public final AppRule app = new AppRule();

    private List<String> open(Class<?> screen) throws Exception {
        app.driver.start(new Intent(app.context, screen));
        app.driver.settle();
        return app.driver.texts();
    }

    @Test
    public void loginTileLogsInAndTheTileShowsTheAccount() throws Exception {
        // Logged out, the centre shows the login label; centre opens the login screen, the keys
        // fill name and password and submit, and the test expects to land back on
        // UserCenterActivity.
        assertTrue(open(UserCenterActivity.class).contains(app.context.getString(R.string.login)));
        app.driver.sendKeys("DPAD_CENTER", "text:alice", "DPAD_DOWN", "text:alice-pass", "DPAD_DOWN", "DPAD_CENTER");
        List<String> texts = app.driver.texts();
        assertTrue(app.driver.current() instanceof UserCenterActivity);
        // The account tile must now show alice's name, 52 coins and the 正式会员 label.
        assertTrue(texts.contains("alice") && texts.contains("硬币：52") && texts.contains("正式会员"));
        // Two right presses from the account tile reach a tile that opens SideActivity.
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(app.driver.current() instanceof SideActivity);
    }

    @Test
    public void historyMergesTheServersEntryWithANewerLocalOne() throws Exception {
        // The server's history also holds 170003, so after this local write the screen must show
        // that title once, taken from the newer local entry and sorted before Sakura MAD.
        BLAClient.defaultClient(app.context).callLogin("alice", "alice-pass");
        BiliVideoData played = new BiliVideoData();
        played.mAvid = 170003;
        played.mTitle = "Paper Cat short";
        // Keyed by the avid as a string, as the breakpoint store is in PlayerStorageTest.
        new VideoHistoryDBStorage(app.context).write("170003", played.getJSONDataForDatabase());
        List<String> texts = open(VideoHistoryActivity.class);
        assertEquals(1, Collections.frequency(texts, "Paper Cat short"));
        assertTrue(texts.indexOf("Paper Cat short") < texts.indexOf("Sakura MAD"));
        // The server's entry of it is from 2015-01-01; the newer local one is shown.
        for (String text : texts)
            assertFalse(text.startsWith("2015-01-01"));
    }

    @Test
    public void followedBangumiLoadsItsSecondPage() throws Exception {
        BLAClient.defaultClient(app.context).callLogin("bob", "bob-pass");
        open(FollowBangumiActivity.class);
        FollowBangumiActivity activity = (FollowBangumiActivity) app.driver.current();
        // bob follows more than one page: the first holds 30, and six down presses near its end
        // load 5 more.
        assertEquals(30, FollowBangumiActivity.getAdapter(activity).getItemCount());
        for (int i = 0; i < 6; i++)
            app.driver.sendKeys("DPAD_DOWN");
        assertEquals(35, FollowBangumiActivity.getAdapter(activity).getItemCount());
    }

    @Test
    public void historyAndBangumiWithoutAnAccount() throws Exception {
        // Without an account, history shows the empty-state text while bangumi shows the
        // loading-error text, so the two screens handle a missing login differently.
        assertTrue(open(VideoHistoryActivity.class).contains(app.context.getString(R.string.nothing_show)));
        assertTrue(open(FollowBangumiActivity.class).contains(app.context.getString(R.string.loading_error)));
    }
}
