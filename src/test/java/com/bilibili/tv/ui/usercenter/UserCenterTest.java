package com.bilibili.tv.ui.usercenter;

import android.content.Context;
import android.content.Intent;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppDriver;
import com.bilibili.tv.R;
import com.bilibili.tv.app.VideoHistoryDBStorage;
import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.ui.usercenter.followbangumi.FollowBangumiActivity;
import com.bilibili.tv.ui.usercenter.videohistory.VideoHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private StandInServer mServer;
    private AppDriver mDriver;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(BLAClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "sInstance", null);
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mDriver.finishAll();
        mServer.stop();
    }

    private List<String> open(Class<?> screen) throws Exception {
        mDriver.start(new Intent(mContext, screen));
        mDriver.settle();
        return mDriver.texts();
    }

    @Test
    public void loginTileLogsInAndTheTileShowsTheAccount() throws Exception {
        assertTrue(open(UserCenterActivity.class).contains(mContext.getString(R.string.login)));
        mDriver.sendKeys("DPAD_CENTER", "text:alice", "DPAD_DOWN", "text:alice-pass", "DPAD_DOWN", "DPAD_CENTER");
        List<String> texts = mDriver.texts();
        assertTrue(mDriver.current() instanceof UserCenterActivity);
        assertTrue(texts.contains("alice") && texts.contains("硬币：52") && texts.contains("正式会员"));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SideActivity);
    }

    @Test
    public void historyMergesTheServersEntryWithANewerLocalOne() throws Exception {
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        BiliVideoData played = new BiliVideoData();
        played.mAvid = 170003;
        played.mTitle = "Paper Cat short";
        new VideoHistoryDBStorage(mContext).write("170003", played.getJSONDataForDatabase());
        List<String> texts = open(VideoHistoryActivity.class);
        assertEquals(1, Collections.frequency(texts, "Paper Cat short"));
        assertTrue(texts.indexOf("Paper Cat short") < texts.indexOf("Sakura MAD"));
        // The server's entry of it is from 2015-01-01; the newer local one is shown.
        for (String text : texts)
            assertFalse(text.startsWith("2015-01-01"));
    }

    @Test
    public void followedBangumiLoadsItsSecondPage() throws Exception {
        BLAClient.defaultClient(mContext).callLogin("bob", "bob-pass");
        open(FollowBangumiActivity.class);
        FollowBangumiActivity activity = (FollowBangumiActivity) mDriver.current();
        assertEquals(30, FollowBangumiActivity.getAdapter(activity).getItemCount());
        for (int i = 0; i < 6; i++)
            mDriver.sendKeys("DPAD_DOWN");
        assertEquals(35, FollowBangumiActivity.getAdapter(activity).getItemCount());
    }

    @Test
    public void historyAndBangumiWithoutAnAccount() throws Exception {
        assertTrue(open(VideoHistoryActivity.class).contains(mContext.getString(R.string.nothing_show)));
        assertTrue(open(FollowBangumiActivity.class).contains(mContext.getString(R.string.loading_error)));
    }
}
