/*
 * Drives the app's user screens end to end under Robolectric against a local StandInServer
 * registered through SiteApi. The tests cover password login and logout, login from a phone
 * through the bound BLService, watch history, favourites, subscriptions and the update check. Each
 * test gets a fresh server and a started BLService in setUp, and both are stopped in tearDown, so
 * no server state carries between tests. Screens are opened and driven through an AppDriver with
 * named keys. Assertions then read the driver's list of on-screen texts.
 */
package com.bilibili.tv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.widget.EditText;

import com.bilibili.tv.service.BLService;
import com.bilibili.tv.service.IBLService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.BiliFavoriteVideoApi;
import tv.danmaku.bili.api.BiliSpVideoApi;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.umeng.UMeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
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
        // The intent names BLService by explicit ComponentName so it resolves to that service;
        // tearDown sends the matching ACTION_STOP the same way.
        mDriver.startService(new Intent(BLService.ACTION_START).setComponent(new ComponentName(mContext, BLService.class)));
    }

    @After
    public void tearDown() {
        // The service is stopped and destroyed before the server is stopped, which is the reverse
        // of the order in setUp.
        mDriver.startService(new Intent(BLService.ACTION_STOP).setComponent(new ComponentName(mContext, BLService.class)));
        mDriver.service(BLService.class).onDestroy();
        mServer.stop();
    }

    /**
     * Returns whatever activity is current after settling, which is not necessarily clazz if the
     * started screen moved on to another one.
     */
    private Activity open(Class<? extends Activity> clazz) throws Exception {
        mDriver.start(new Intent(mContext, clazz));
        mDriver.settle();
        return mDriver.current();
    }

    @Test
    public void passwordLoginShowsTheProfileUntilLogout() throws Exception {
        open(UserActivity.class);
        // Types the account name, moves down, types a wrong password, moves down and presses
        // centre; the wrong password must raise the password-error toast.
        mDriver.sendKeys("text:alice", "DPAD_DOWN", "text:guess", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(mContext.getString(R.string.login_failed_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) mDriver.current().findViewById(R.id.password)).setText("alice-pass");
        mDriver.current().findViewById(R.id.login).performClick();
        mDriver.settle();
        assertTrue(mDriver.texts().contains("alice"));
        // 52 is the value alice's profile shows; UserCenterTest checks the same number as 硬币：52.
        assertTrue(mDriver.texts().contains("52"));
        // Centre raises a confirmation dialog, and its positive button logs out: afterwards no
        // token is stored and the 登录 label is back.
        mDriver.sendKeys("DPAD_CENTER");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mDriver.settle();
        assertNull(BLAClient.defaultClient(mContext).loadToken());
        assertTrue(mDriver.texts().contains("登录"));
    }

    @Test
    public void phoneLogsTheTvInThroughTheService() throws Exception {
        open(UserActivity.class);
        // Binds by calling onBind on the running service and wraps the binder in the IBLService
        // proxy, so the call goes through the AIDL interface.
        IBLService service = IBLService.Stub.asInterface(mDriver.service(BLService.class).onBind(new Intent()));
        String loginUrl = service.getLoginUrl();
        String port = loginUrl.substring(loginUrl.indexOf("port=") + "port=".length());
        // Acts as the phone: a GET to the TV's login endpoint with bob's credentials must answer
        // {"code":0}, and after settling the TV shows bob.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/login?userid=bob&pwd=bob-pass").openConnection();
        InputStream in = connection.getInputStream();
        assertEquals("{\"code\":0}", new java.util.Scanner(in).nextLine());
        in.close();
        mDriver.settle();
        assertTrue(loginUrl.startsWith("bili://login?ip=127.0.0.1&port="));
        assertTrue(mDriver.texts().contains("bob"));
    }

    @Test
    public void historyComesFromTheServerWhenLoggedInAndFromTheBoxOtherwise() throws Exception {
        // Plays 170007 while logged out, so the history screen shows that play's title from the
        // device's own record.
        mDriver.start(PlayerActivity.createIntent(mContext, 170007, "t"));
        mDriver.settle();
        open(HistoryActivity.class);
        assertTrue(mDriver.texts().contains("Speedrun any%"));

        // Once logged in, history comes from the server instead: Noodle recipe appears and the
        // logged-out play's title does not.
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        mDriver.start(PlayerActivity.createIntent(mContext, 170010, "t"));
        mDriver.settle();
        open(HistoryActivity.class);
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("Noodle recipe"));
        assertTrue(!texts.contains("Speedrun any%"));
        // Centre on the first history entry must open the player.
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void favouritesListTheAddedVideos() throws Exception {
        BLAClient.defaultClient(mContext).callLogin("bob", "bob-pass");
        // Adds 170009 as bob through the favourites API, so the screen lists what the server now
        // holds for that account.
        BiliFavoriteVideoApi.add(mContext, 170009);
        open(FavoritesActivity.class);
        assertTrue(mDriver.texts().contains("Ocean documentary"));
    }

    @Test
    public void subscriptionsListTheFollowedTopics() throws Exception {
        BLAClient.defaultClient(mContext).callLogin("bob", "bob-pass");
        // Follows topic 2002; centre on its entry must open SpecialTopicActivity.
        BiliSpVideoApi.add(mContext, 2002);
        open(SubscriptionActivity.class);
        assertTrue(mDriver.texts().contains("Moon Garden"));
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SpecialTopicActivity);
    }

    @Test
    public void updateCheckFindsNoUpdate() throws Exception {
        Activity activity = open(FeedBackActivity.class);
        // The update check answers asynchronously, so the loop polls up to 20 times at 50 ms
        // (about one second), settling each time until the no-update toast shows.
        UMeng.forceCheckUpdate(activity);
        String noUpdate = mContext.getString(R.string.update_no_update);
        for (int i = 0; i < 20 && !ShadowToast.showedToast(noUpdate); i++) {
            Thread.sleep(50);
            mDriver.settle();
        }
        assertTrue(ShadowToast.showedToast(noUpdate));
    }
}
