package com.bilibili.tv.ui.side;

import android.content.Context;
import android.content.Intent;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppDriver;
import com.bilibili.tv.ui.usercenter.account.LoginActivity;
import com.bilibili.tv.ui.usercenter.favorite.BoxListInfoActivity;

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
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.player.PlayerStrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SideActivityTest {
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

    private List<String> open(int kind) throws Exception {
        mDriver.start(new Intent(mContext, SideActivity.class).putExtra(SideActivity.EXTRA_SUBAREA_ID, kind)
                .putExtra(SideActivity.EXTRA_FROM_TYPE, SideActivity.FROM_HOME));
        mDriver.settle();
        return mDriver.texts();
    }

    @Test
    public void eachKindOpensWithItsTitlesAndFirstPage() throws Exception {
        List<String> texts = open(SideActivity.TYPE_RANKING);
        assertTrue(texts.contains("全站") && texts.contains("科技") && texts.contains("Star Sea episode 1"));
        texts = open(36);
        assertTrue(texts.contains("人文·纪录片") && texts.contains("Ocean documentary part 1"));
        texts = open(SideActivity.TYPE_SETTING);
        assertTrue(texts.contains("屏蔽顶部弹幕：关"));
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        texts = open(SideActivity.TYPE_FAVORITE);
        assertTrue(texts.contains("默认收藏夹") && texts.contains("纪录片") && texts.contains("Ocean documentary"));
    }

    @Test
    public void sortDialogReordersTheCategoryPage() throws Exception {
        List<String> texts = open(1);
        assertTrue(texts.indexOf("Sakura MAD") < texts.indexOf("Winter AMV"));
        mDriver.sendKeys("DPAD_DOWN", "MENU", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        texts = mDriver.texts();
        assertTrue(texts.indexOf("Winter AMV") < texts.indexOf("Sakura MAD"));
    }

    @Test
    public void settingChosenIsWhereThePlayerReadsIt() throws Exception {
        open(SideActivity.TYPE_SETTING);
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER");
        assertTrue(mDriver.texts().contains("屏蔽顶部弹幕：开"));
        PlayerParams params = new PlayerParams();
        PlayerStrategy.applyParamsFromPreferences(mContext, params);
        assertTrue(params.mDanmakuBlockTop);
    }

    @Test
    public void favouritesOfferTheLoginWhenLoggedOut() throws Exception {
        assertTrue(open(SideActivity.TYPE_FAVORITE).contains("登录"));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof LoginActivity);
    }

    @Test
    public void folderScreenLoadsItsSecondPage() throws Exception {
        mDriver.start(new Intent(mContext, BoxListInfoActivity.class).putExtra("mid", 1L).putExtra("box_id", 11L)
                .putExtra("box_name", "纪录片"));
        mDriver.settle();
        BoxListInfoActivity activity = (BoxListInfoActivity) mDriver.current();
        assertEquals(20, BoxListInfoActivity.getAdapter(activity).getItemCount());
        for (int i = 0; i < 12; i++)
            mDriver.sendKeys("DPAD_DOWN");
        assertEquals(25, BoxListInfoActivity.getAdapter(activity).getItemCount());
    }
}
