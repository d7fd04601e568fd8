package com.bilibili.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bilibili.tv.service.BLService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer mServer;
    private AppDriver mDriver;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The service home started is destroyed here, before the server stops.
        mDriver.service(BLService.class).onDestroy();
        mServer.stop();
    }

    private void home() throws Exception {
        mDriver.start(new Intent(mContext, MainActivity.class));
        mDriver.settle();
    }

    /**
     * The focused view must be a TextView, or the cast throws.
     */
    private String focusText() {
        return String.valueOf(((TextView) mDriver.focus()).getText());
    }

    @Test
    public void homeShowsTheThreeTabsAndStartsTheLoginService() throws Exception {
        home();
        List<String> texts = mDriver.texts();
        // All tab and tile labels and the version text "v1.0" must be present at once. Focus
        // starts on 分类, and one right moves it to 排行榜.
        assertTrue(texts.containsAll(java.util.Arrays.asList("分类", "排行榜", "我的", "搜索", "动画", "最热门", "播放历史", "v1.0")));
        assertEquals("分类", focusText());
        assertNotNull(((BLService) mDriver.service(BLService.class)));
        mDriver.sendKeys("DPAD_RIGHT");
        assertEquals("排行榜", focusText());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        home();
        // Down from 分类 reaches search, right then down reaches the rank list, and two rights then
        // down reach the user screen. Each tile's screen replaces home, so home is started again
        // before the next path.
        mDriver.sendKeys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SearchActivity);
        home();
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof RankListActivity);
        home();
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof UserActivity);
    }

    @Test
    public void categoryTileOpensItsCategory() throws Exception {
        home();
        // Down and then two rights from 分类 land on a category tile, which opens CategoryActivity.
        mDriver.sendKeys("DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof CategoryActivity);
    }

    @Test
    public void userTileShowsTheLoggedInAccount() throws Exception {
        // Logging in and then calling callMyInfo before home loads the account, so the user tile
        // can show the name "alice".
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        BLAClient.defaultClient(mContext).callMyInfo();
        home();
        assertTrue(mDriver.texts().contains("alice"));
    }

    @Test
    public void deviceNotTakenForATvAsksFirst() throws Exception {
        // With isTV cleared, home asks first. The negative button keeps the app open and stores
        // istv as true. In the second pass the positive button starts an ACTION_VIEW intent, and
        // home is then finishing or gone.
        BiliTVApplication.isTV = false;
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mDriver.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("istv", false));
        assertTrue(mDriver.texts().contains("分类"));

        home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the started intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(mDriver.current() == null || mDriver.current().isFinishing());
    }
}
