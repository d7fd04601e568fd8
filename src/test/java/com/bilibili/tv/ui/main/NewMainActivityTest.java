package com.bilibili.tv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppDriver;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.search.SearchActivity;
import com.bilibili.tv.ui.side.SideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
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
        mServer.stop();
    }

    private NewMainActivity open() throws Exception {
        mDriver.start(new Intent(mContext, NewMainActivity.class));
        mDriver.settle();
        return (NewMainActivity) mDriver.current();
    }

    @Test
    public void titlesSwitchThePagesAndHoldDownAtTheEnds() throws Exception {
        NewMainActivity home = open();
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("热门推荐") && texts.contains("分区") && texts.contains("我的") && texts.contains("最热门"));
        ViewPager pager = home.findViewById(R.id.view_pager);
        mDriver.sendKeys("DPAD_DOWN");
        assertEquals(0, mDriver.focus().getTag(R.id.main_title_position));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(1, pager.getCurrentItem());
        mDriver.sendKeys("DPAD_RIGHT");
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open();
        mDriver.sendKeys("BACK", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof NewMainActivity);
        mDriver.sendKeys("BACK", "DPAD_LEFT", "DPAD_CENTER");
        assertFalse(mDriver.current() instanceof NewMainActivity);
    }

    @Test
    public void iconsOpenTheSearchAndTheSettings() throws Exception {
        open();
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SearchActivity);
        open();
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SideActivity);
    }

    @Test
    public void anAccountTheServerRefusesIsLoggedOut() throws Exception {
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        // A server that never gave that key out answers -101.
        mServer.stop();
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        open();
        for (int i = 0; i < 50 && AccountManager.isLogin(mContext); i++)
            mDriver.sendKeys("wait:100");
        assertFalse(AccountManager.isLogin(mContext));
    }
}
